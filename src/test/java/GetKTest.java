/*
 * Runs GetK's map and reduce on a local file of label,value lines and checks what the reducer
 * writes. Each instance gets its own output file, named by its zero-based line index, holding its
 * nearest neighbours and a prediction line. The test also checks the static accuracy GetK.percent.
 * Each test writes into a fresh temporary directory, so outputs from earlier runs cannot collide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.junit.Test;

/**
 * Job 2 of the pipeline, set up as View sets it up, on local files: section A at 1..9 and B at
 * 20..24. Each point's 12 nearest others are all but the farthest one, so every B point sees 8 A
 * and 4 B and is predicted A: 9 of 14 right.
 */
public class GetKTest {
	/** Runs job 2 on the given lines, set up as View sets it up. */
	static boolean runJob2(File dir, String features) throws Exception {
		Files.write(new File(dir, "in").toPath(), features.getBytes());
		Job job2 = new Job();
		job2.setJarByClass(GetK.class);
		job2.setMapperClass(GetK.Map.class);
		job2.setMapOutputKeyClass(Text.class);
		job2.setMapOutputValueClass(Text.class);
		job2.setReducerClass(GetK.Redu.class);
		job2.setOutputKeyClass(NullWritable.class);
		job2.setOutputValueClass(Text.class);
		MultipleOutputs.addNamedOutput(job2, "KeySplit", TextOutputFormat.class, NullWritable.class, Text.class);
		FileInputFormat.addInputPath(job2, new Path(dir + "/in"));
		FileOutputFormat.setOutputPath(job2, new Path(dir + "/out"));
		// waitForCompletion(false) blocks until the job ends without printing progress, and its
		// boolean is the job's success.
		return job2.waitForCompletion(false);
	}

	@Test
	public void getKWritesNeighboursPredictionAndAccuracy() throws Exception {
		File dir = Files.createTempDirectory("getk").toFile();
		StringBuilder features = new StringBuilder();
		for (int x = 1; x <= 9; x++)
			features.append("A," + x + "\n");
		for (int x = 20; x <= 24; x++)
			features.append("B," + x + "\n");
		assertTrue(runJob2(dir, features.toString()));

		// Instance 0 is A,1: its 12 nearest leave out itself and its farthest point, B,24, and
		// values come back printed as doubles, in the order shown.
		StringBuilder first = new StringBuilder();
		for (int x = 2; x <= 9; x++)
			first.append("A," + x + ".0\n");
		for (int x = 20; x <= 23; x++)
			first.append("B," + x + ".0\n");
		// The prediction line ends in CRLF and is followed by an empty line.
		first.append("预测区间为：A\r\n\n");
		assertEquals(first.toString(), new String(Files.readAllBytes(new File(dir, "out/0-r-00000").toPath()), "UTF-8"));
		// Index 9 is B,20, whose neighbours lead with B,21 to B,24 at distances 1 to 4, then A,9
		// at distance 11.
		String b = new String(Files.readAllBytes(new File(dir, "out/9-r-00000").toPath()), "UTF-8");
		assertTrue(b.startsWith("B,21.0\nB,22.0\nB,23.0\nB,24.0\nA,9.0\n"));
		assertTrue(b.endsWith("预测区间为：A\r\n\n"));
		// percent is a static field, so it reflects only the last job run in this JVM.
		assertEquals(9.0 / 14, GetK.percent, 1e-12);
	}

	/** With fewer than 12 others, each instance votes with all of them: A,1 A,2 A,3 are right. */
	@Test
	public void getKTakesAllOthersWhenFewerThanTwelve() throws Exception {
		File dir = Files.createTempDirectory("getk").toFile();
		assertTrue(runJob2(dir, "A,1\nA,2\nA,3\nB,10\nB,11\n"));
		assertEquals("A,2.0\nA,3.0\nB,10.0\nB,11.0\n预测区间为：A\r\n\n",
				new String(Files.readAllBytes(new File(dir, "out/0-r-00000").toPath()), "UTF-8"));
		// Each A instance sees two A and two B and is expected to come out A, while each B sees
		// three A and one B and is predicted A, which is wrong: 3 of 5.
		assertEquals(3.0 / 5, GetK.percent, 1e-12);
	}
}
