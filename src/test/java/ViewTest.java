/*
 * Builds View windows, selects a feature method and a dataset, and clicks the button. It then
 * checks the files the jobs leave on HDFS against the labels from ReadFileTest.sections, along
 * with the accuracy and the two text fields the click fills. The number of values after the label
 * on each line tells the methods apart: 20, 40 or 400.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.Test;

/**
 * The window's choices, clicked as a user clicks them, against HDFS and the SQL Server stand-in
 * that run.sh brings up.
 */
public class ViewTest {
	static List<String> lines(String path) throws Exception {
		// All paths are read from this fixed HDFS address.
		FileSystem fs = FileSystem.get(new URI("hdfs://hadoop0:9000"), new Configuration());
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(fs.open(new Path(path)), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
			lines.add(line);
		in.close();
		return lines;
	}

	/** Presses 确定 with the given choices and returns job 1's lines, after checking their labels. */
	static List<String> run(View view, JRadioButton method, JRadioButton dataset, String out1, String table)
			throws Exception {
		method.setSelected(true);
		dataset.setSelected(true);
		// doClick fires the button's action listeners synchronously on this thread before
		// returning.
		view.jb.doClick();
		List<String> features = lines(out1 + "/KeySplit-r-00000");
		List<String> sections = ReadFileTest.sections(table);
		assertEquals(sections.size(), features.size());
		for (int i = 0; i < sections.size(); i++)
			assertEquals(sections.get(i).replace(" ", ""), features.get(i).split(",")[0]);
		return features;
	}

	static View frame() {
		View view = new View("基于hadoop的区间定位检察系统");
		view.frame();
		return view;
	}

	@Test
	public void mainOpensWindow() {
		View.main(new String[0]);
		boolean shown = false;
		for (Frame f : Frame.getFrames())
			shown |= f.getTitle().equals("基于hadoop的区间定位检察系统") && f.isShowing()
					&& ((View) f).jb.isShowing();
		assertTrue(shown);
	}

	@Test
	public void aacOn1454WritesFeaturesPredictionsAndAccuracy() throws Exception {
		View view = frame();
		List<String> features = run(view, view.jr1, view.jr5, "/user/root/Kout1", "protein");
		int right = 0;
		for (int i = 0; i < features.size(); i++) {
			// 21 fields: the label and 20 values.
			assertEquals(21, features.get(i).split(",").length);
			List<String> out = lines("/user/root/Kout2/" + i + "-r-00000");
			// 12 neighbour lines, the prediction line and the empty line after it.
			assertEquals(12 + 2, out.size());
			// Index 12 is the prediction line, and stripping its prefix leaves the predicted
			// label.
			String predicted = out.get(12).replace("预测区间为：", "");
			if (predicted.equals(features.get(i).split(",")[0]))
				right++;
		}
		assertEquals((double) right / features.size(), GetK.percent, 1e-12);
		// jt2 must show percent exactly as Double.toString prints it.
		assertEquals(Double.toString(GetK.percent), view.jt2.getText());
		assertTrue(Long.parseLong(view.jt1.getText()) > 0);
	}

	/** An empty line is skipped, and line 3 keeps the label of id 3. */
	@Test
	public void aacSkipsEmptyLine() throws Exception {
		File dir = Files.createTempDirectory("aac").toFile();
		// AACD gives A 2/4, C 1/4, D 1/4 and then 0, as the first values show. The empty line
		// yields no output line, and CC gives 1.0 in the second value.
		Files.write(new File(dir, "in").toPath(), "AACD\n\nCC\n".getBytes());
		// Local file URIs make AACuse read and write files on this machine rather than on hadoop0;
		// the last argument is 0.
		frame().AACuse("file://" + dir + "/in", "file://" + dir + "/out1", "file://" + dir + "/out2", 0);
		List<String> sections = ReadFileTest.sections("protein");
		List<String> features = Files.readAllLines(new File(dir, "out1/KeySplit-r-00000").toPath());
		assertEquals(2, features.size());
		assertTrue(features.get(0).startsWith(sections.get(0) + ",0.5, 0.25, 0.25, 0.0, "));
		// The third input line gets protein's third section, sections.get(2), even though the
		// empty line produced no output.
		assertTrue(features.get(1).startsWith(sections.get(2) + ",0.0, 1.0, 0.0, "));
	}

	@Test
	public void pseAAOn5726WritesFortyValues() throws Exception {
		View view = frame();
		for (String line : run(view, view.jr3, view.jr6, "/user/root/PAKout1", "pro"))
			assertEquals(41, line.split(",").length);
	}

	@Test
	public void dipeptideOn1454WritesFourHundredValues() throws Exception {
		View view = frame();
		for (String line : run(view, view.jr2, view.jr5, "/user/root/TPKout1", "protein"))
			assertEquals(401, line.split(",").length);
	}

	@Test
	public void nothingRunsWithoutDataset() {
		View view = frame();
		view.jr1.setSelected(true);
		view.jt1.setText("x");
		// With no dataset chosen, the click must leave both fields untouched.
		view.jb.doClick();
		assertEquals("x", view.jt1.getText());
		assertEquals("", view.jt2.getText());
	}
}
