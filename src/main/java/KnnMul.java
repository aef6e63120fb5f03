/*
 * Turns protein sequences into labelled amino-acid composition vectors. The mapper emits each
 * newline-separated piece of a record under its 1-based position; the reducer counts the twenty
 * standard one-letter codes in each non-empty line, divides by the line length, truncates to six
 * decimals and writes label plus vector to the "KeySplit" named output. Labels come from the
 * static arraySec table, which ReadFile or ReadFile1 fill from a SQL Server database by row id;
 * line j1 of a reduce call takes the label with id j1 + 1, so the table must be filled in the same
 * JVM before reduce runs.
 */
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

//KNN converted mulity_situiation
public class KnnMul {

	public static class MultioutMap extends Mapper<LongWritable, Text, Text, Text> {
		protected void map(LongWritable k1, Text v1, Context context) throws IOException,
				InterruptedException {
			String[] splited = v1.toString().split("\n");
			int chang = splited.length;
			for (int ctemp = 1; ctemp <= chang; ctemp++) {
				context.write(new Text(String.valueOf(ctemp)), new Text(splited[ctemp - 1]));

			}
		}
	}

	public static class MultioutRedu extends Reducer<Text, Text, NullWritable, Text> {
		private MultipleOutputs<NullWritable, Text> mos;
		private Text result = new Text();

		// 生成多种类型的输出
		protected void setup(Context context) throws IOException, InterruptedException {
			mos = new MultipleOutputs<NullWritable, Text>(context);
		}

		// 关闭流
		protected void cleanup(Context context) throws IOException, InterruptedException {
			mos.close();
		}

		protected void reduce(Text k2, Iterable<Text> values, Context context)
				throws IOException, InterruptedException {
			int j = 0;
			ArrayList<String> list = new ArrayList<String>();
			for (Text value2 : values) {
				String array = value2.toString();
				list.add(array);
			}
			Iterator<String> it = list.iterator();

			String dbxl[] = new String[list.size()];
			while (it.hasNext()) {
				String str = it.next();
				dbxl[j] = str;
				j++;
			}

			// 每条序列和序列的匹配
			for (int j1 = 0; j1 < dbxl.length; j1++) {

				char[] c = dbxl[j1].toCharArray();
				// An empty line is no sequence; it is skipped and the next line keeps its own label.
				if (c.length == 0) continue;

				// Slots follow alphabetical letter order A, C, D, ..., Y; any other character,
				// lowercase included, still counts in the length, so such a line's frequencies sum
				// to less than 1.
				double count[] = new double[20];

				List<String> list1 = new ArrayList<String>();

				// 统计每行序列中20种氨基酸的个数、频率
				for (int temp = 0; temp < c.length; temp++) {

					switch (c[temp]) {
					case 'A':
						count[0] += 1;
						break;
					case 'C':
						count[1] += 1;
						break;
					case 'D':
						count[2] += 1;
						break;
					case 'E':
						count[3] += 1;
						break;
					case 'F':
						count[4] += 1;
						break;
					case 'G':
						count[5] += 1;
						break;
					case 'H':
						count[6] += 1;
						break;
					case 'I':
						count[7] += 1;
						break;
					case 'K':
						count[8] += 1;
						break;
					case 'L':
						count[9] += 1;
						break;
					case 'M':
						count[10] += 1;
						break;
					case 'N':
						count[11] += 1;
						break;
					case 'P':
						count[12] += 1;
						break;
					case 'Q':
						count[13] += 1;
						break;
					case 'R':
						count[14] += 1;
						break;
					case 'S':
						count[15] += 1;
						break;
					case 'T':
						count[16] += 1;
						break;
					case 'V':
						count[17] += 1;
						break;
					case 'W':
						count[18] += 1;
						break;
					case 'Y':
						count[19] += 1;
						break;
					default:
						break;
					}
				}

				// 每类氨基酸除以序列长度
				for (int col = 0; col < 20; col++) {
					// Example: 3 'A' in 40 characters gives 0.075.
					double zhi = count[col] / c.length;
					BigDecimal bg = new BigDecimal(zhi);
					// ROUND_DOWN truncates instead of rounding, so 1/30 becomes 0.033333;
					// Double.toString switches to scientific notation below 0.001, so 0.000125 is
					// written as 1.25E-4, and zero as 0.0.
					double f1 = bg.setScale(6, BigDecimal.ROUND_DOWN).doubleValue();
					String zhi1 = Double.toString(f1);
					list1.add(zhi1);
				}

				// 去掉列表中的括号
				String s = list1.toString();
				s = s.replace("[", "");
				s = s.replace("]", "");
				// A null entry, for an id no query filled, throws here.
				arraySec[j1 + 1] = arraySec[j1 + 1].replace(" ", "");
				String s1 = arraySec[j1 + 1] + "," + s;
				result.set(s1);
				mos.write("KeySplit", NullWritable.get(), result);
			}
		}
	}

	public static String name = "com.microsoft.sqlserver.jdbc.SQLServerDriver";//连接SQLServer
	public static String url = "jdbc:sqlserver://127.0.0.1:1433;DatabaseName=master";//连接MASTER数据库
	public static final String user = "sa";//账号
	public static final String password = "CHANGE_ME";//密码

	public Statement stmt = null;
	public Connection conn = null;
	public PreparedStatement pst = null;
	public static ResultSet rs = null;
	/**
	 * Indexed by row id with slot 0 unused; both readers write this same static array, so the
	 * later call wins.
	 */
	static  String[] arraySec = new String[6000];

	// 根据protein表的id填充arraySec
	void ReadFile() throws Exception {
		Class.forName(name);
		conn = DriverManager.getConnection(url, user, password);

		stmt = conn.createStatement();
		
		// Each id is queried separately; when a query returns several rows the last one wins, and
		// an id with no row leaves its slot null.
		for(int i=1;i<=1454;i++)
		{
			String s1 = "select section from protein"+" "+"where id="+i;
		 pst = conn.prepareStatement(s1);
		 rs = pst.executeQuery();
		 while (rs.next()) { String gtype = rs.getString(1); arraySec[i] = gtype; }
		 rs.close(); pst.close();
		}
         conn.close(); pst.close();
	}

		// 根据pro表的id填充arraySec
		void ReadFile1() throws Exception {
			Class.forName(name);
			conn = DriverManager.getConnection(url, user, password);

			stmt = conn.createStatement();
			
			// Same as ReadFile but over the pro table's ids 1 to 5726, overwriting the shared
			// slots.
			for(int i=1;i<=5726;i++)
			{
				String s1 = "select section from pro"+" "+"where id="+i;
			 pst = conn.prepareStatement(s1);
			 rs = pst.executeQuery();
			 while (rs.next()) { String gtype = rs.getString(1); arraySec[i] = gtype; }
			 rs.close(); pst.close();
			}
	         conn.close(); pst.close();
		}
}
