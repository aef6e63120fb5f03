/*
 * Checks that TPKnnMul.ReadFile1 and ReadFile load the pro and protein tables into the static
 * array arraySec, with slot n holding the section of id n. It compares them against the sample CSV
 * resources. It also checks that querying an absent table throws SQLException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The labels come from SQL Server (here the stand-in that run.sh starts), table by table.
 */
public class ReadFileTest {
	static List<String> sections(String table) throws Exception {
		List<String> sections = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ReadFileTest.class.getResourceAsStream("/sample/" + table + ".csv"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
			sections.add(line.split(",", 2)[1]);
		return sections;
	}

	@Test
	public void readFileFillsSectionsById() throws Exception {
		TPKnnMul mul = new TPKnnMul();
		mul.ReadFile1();
		List<String> pro = sections("pro");
		for (int i = 0; i < pro.size(); i++)
			assertEquals(pro.get(i), TPKnnMul.arraySec[i + 1]);
		// The slot just past pro's last entry must stay empty.
		assertNull(TPKnnMul.arraySec[pro.size() + 1]);

		// ReadFile writes into the same static array, overwriting pro's entries.
		mul.ReadFile();
		List<String> protein = sections("protein");
		for (int i = 0; i < protein.size(); i++)
			assertEquals(protein.get(i), TPKnnMul.arraySec[i + 1]);
	}

	@Test(expected = SQLException.class)
	public void missingTableThrows() throws Exception {
		Connection conn = DriverManager.getConnection(TPKnnMul.url, TPKnnMul.user, TPKnnMul.password);
		PreparedStatement pst = conn.prepareStatement("select section from nosuch where id=?");
		pst.setInt(1, 1);
		pst.executeQuery();
	}
}
