/*
 * Shows a Swing window where the user picks one of three feature methods and one of two protein
 * datasets; clicking the button runs two Hadoop jobs, then shows their time and accuracy.
 * actionPerformed maps the two choices to input and output paths and a read mode, then calls
 * AACuse, TPuse or PAuse. Each of these clears old output, loads labels through its class's
 * ReadFile or ReadFile1, runs that class's job into the first output and a GetK job over it into
 * the second, then fills the two text fields. All of this runs on the Swing event thread, so the
 * window stays frozen until both jobs end.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;

public class View extends JFrame implements ActionListener {
	JTextArea jta1 = new JTextArea();
	JScrollPane sp1;
	JLabel jl1 = new JLabel("请选择特征提取算法:");
	/**
	 * Each group makes its radio buttons exclusive; none starts selected, so the button does
	 * nothing until one choice is made in each group.
	 */
	ButtonGroup group1 = new ButtonGroup();// 方法选择
	JRadioButton jr1 = new JRadioButton("AAC", false);
	JRadioButton jr2 = new JRadioButton("Dipeptide Composition", false);
	JRadioButton jr3 = new JRadioButton("PseAA", false);
	
	JLabel jl2 = new JLabel("请选择蛋白序列数据集:");
	ButtonGroup group2 = new ButtonGroup();// 条数选择
	JRadioButton jr5 = new JRadioButton("1454条", false);
	JRadioButton jr6 = new JRadioButton("5726条", false);
	/**
	 * Its label "确定" is also its default action command, which actionPerformed compares against.
	 */
	JButton jb = new JButton("确定");
	JLabel jl5 = new JLabel("花费时间：");
	/**
	 * After a run jt1 holds the elapsed milliseconds and jt2 the value of GetK.percent.
	 */
	JTextField jt1 = new JTextField();
	JLabel jl6 = new JLabel("准确率：");
	JTextField jt2 = new JTextField();
	
	public View(String title) {
		super(title);
	}

	void frame() {
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();// 获取显示器分辨率
		// Centres a 720 by 700 box on the screen: on a 1920 by 1080 screen x = (1920-720)/2 = 600
		// and y = (1080-700)/2 = 190.
		int x = (size.width - 700 - 20) / 2;
		int y = (size.height - 700) / 2;
		setSize(700, 650);
		setLocation(x, y);
		setMinimumSize(new Dimension(250, 150));
		setBackground(Color.gray);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setLayout(null);// null表示采用绝对布局,进行精确定位
		group1.add(jr1);
		group1.add(jr2);
		group1.add(jr3);
		group2.add(jr5);
		group2.add(jr6);
		jta1.setLineWrap(true);
		jta1.append("该蛋白序列区间定位检察系统。");
		jta1.setEditable(false);
		sp1 = new JScrollPane(jta1);
		// With no layout manager, a component without its setBounds call has zero size and does
		// not show.
		sp1.setBounds(20, 10, 650, 100);
		jl1.setBounds(20, 125, 300, 40);
		jl1.setFont(new Font("宋体", Font.BOLD, 20));
		jr1.setBounds(20, 165, 200, 40);
		jr2.setBounds(250, 165, 200, 40);
		jr3.setBounds(20, 205, 200, 40);
		jl2.setBounds(20, 245, 300, 40);
		jl2.setFont(new Font("宋体", Font.BOLD, 20));
		jr5.setBounds(20, 285, 200, 40);
		jr6.setBounds(250, 285, 200, 40);
		jb.setBounds(300, 400, 100, 50);
		jb.setFont(new Font("宋体", Font.BOLD, 20));
		jl5.setBounds(20, 520, 80, 50);
		jt1.setBounds(100, 520, 200, 50);
		jl6.setBounds(320, 520, 80, 50);
		jt2.setBounds(400, 520, 200, 50);
		add(sp1);
		add(jl1);
		add(jr1);
		add(jr2);
		add(jr3);
		add(jl2);
		add(jr5);
		add(jr6);
		add(jb);
		add(jl5);
		add(jt1);
		add(jl6);
		add(jt2);
		// Routes the button's clicks to actionPerformed; setVisible comes last so the frame
		// appears with every component already added.
		jb.addActionListener(this);		
		setVisible(true);
	}
	/**
	 * Writes the value as Double.toString text, so 0.85 shows as "0.85".
	 */
	void Percent(double percent) {
		jt2.setText(Double.toString(percent));
	}
	
	/**
	 * Runs the AAC steps with the KnnMul classes. out1 is the first job's output and the second
	 * job's input, and out2 is the final output. readMode 0 calls ReadFile and any other value
	 * calls ReadFile1.
	 */
	void AACuse(String in, String out1,String out2,int readMode) throws Exception {

		Configuration conf = new Configuration();
		FileSystem fileSystem = FileSystem.get(new URI(in), conf);
		Path outPath = new Path(out1);
		Path outPath1 = new Path(out2);
		// Both output directories are removed recursively first, because FileOutputFormat refuses
		// to start a job whose output directory already exists.
		if (fileSystem.exists(outPath)) {
			fileSystem.delete(outPath, true);
		}
		if (fileSystem.exists(outPath1)) {
			fileSystem.delete(outPath1, true);
		}
		
		// The labels are loaded in this client process before any job is submitted.
		KnnMul mul = new KnnMul();
		if(readMode == 0)
		{
		mul.ReadFile();
		}
		else{
		mul.ReadFile1();
		}

		/*分类，所使用的是KNN*/
		long startTime=System.currentTimeMillis();
		// startTime is taken after the database read, so the shown time covers the two jobs and
		// the wait between them, not the label loading.
		Configuration conf1 = new Configuration();
		
		Job job1 = new Job(conf1);
		job1.setJarByClass(KnnMul.class);

		job1.setMapperClass(KnnMul.MultioutMap.class);
		job1.setMapOutputKeyClass(Text.class);
		job1.setMapOutputValueClass(Text.class);

		job1.setReducerClass(KnnMul.MultioutRedu.class);
		job1.setOutputKeyClass(NullWritable.class);
		job1.setOutputValueClass(Text.class);
		
		// The reducer writes under the name "KeySplit", which has to be registered here;
		// MultipleOutputs throws on a name that was never added.
		MultipleOutputs.addNamedOutput(job1, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job1, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		
		// job1 reads the raw sequences, and its output directory out1 then becomes job2's input,
		// so job2 can only start after job1 has finished.
		FileInputFormat.addInputPath(job1, new Path(in));
		FileOutputFormat.setOutputPath(job1, new Path(out1));
		// This call blocks until job1 ends and prints progress. A failed job1 ends the run before
		// job2, and a failed job2 before the fields are set.
		if (!job1.waitForCompletion(true)) return;
		/*
		 * 计算出各个类的相关指标值，之后再与测试样本的值进行对比，然后得出计算的结果。
		 * 所使用的是Getk
		 * 
		 * */
		Job job2 = new Job();
		job2.setJarByClass(GetK.class);
		job2.setMapperClass(GetK.Map.class);

		job2.setMapOutputKeyClass(Text.class);
		job2.setMapOutputValueClass(Text.class);
		job2.setReducerClass(GetK.Redu.class);

		job2.setOutputKeyClass(NullWritable.class);
		job2.setOutputValueClass(Text.class);
		
		MultipleOutputs.addNamedOutput(job2, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job2, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		// job2 reads everything job1 left in out1, including the "KeySplit" files written through
		// MultipleOutputs.
		FileInputFormat.addInputPath(job2, new Path(out1));
		
		for(int i=0;i<10000000;i++){
			}
		
		FileOutputFormat.setOutputPath(job2, new Path(out2));
		if (!job2.waitForCompletion(true)) return;

		long endTime=System.currentTimeMillis();
		// Elapsed wall-clock milliseconds, for example 83000 for a run of 83 seconds; jt2 then
		// shows GetK.percent as this process sees it.
		jt1.setText(Long.toString(endTime-startTime));
		jt2.setText(Double.toString(GetK.percent));
	}
	
	/**
	 * Same steps as AACuse, with the PAKnnMul classes for the first job.
	 */
	void PAuse(String in, String out1,String out2,int readMode) throws Exception {

		Configuration conf = new Configuration();
		FileSystem fileSystem = FileSystem.get(new URI(in), conf);
		Path outPath = new Path(out1);
		Path outPath1 = new Path(out2);
		if (fileSystem.exists(outPath)) {
			fileSystem.delete(outPath, true);
		}
		if (fileSystem.exists(outPath1)) {
			fileSystem.delete(outPath1, true);
		}
		
		PAKnnMul mul = new PAKnnMul();
		if(readMode == 0)
		{
			mul.ReadFile();
		}
		else{
			mul.ReadFile1();
		}

		/*分类，所使用的是KNN*/
		long startTime=System.currentTimeMillis();
		Configuration conf1 = new Configuration();
		
		Job job1 = new Job(conf1);
		job1.setJarByClass(PAKnnMul.class);

		job1.setMapperClass(PAKnnMul.MultioutMap.class);
		job1.setMapOutputKeyClass(Text.class);
		job1.setMapOutputValueClass(Text.class);

		job1.setReducerClass(PAKnnMul.MultioutRedu.class);
		job1.setOutputKeyClass(NullWritable.class);
		job1.setOutputValueClass(Text.class);
		
		MultipleOutputs.addNamedOutput(job1, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job1, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		
		FileInputFormat.addInputPath(job1, new Path(in));
		FileOutputFormat.setOutputPath(job1, new Path(out1));
		if (!job1.waitForCompletion(true)) return;
		/*
		 * 计算出各个类的相关指标值，之后再与测试样本的值进行对比，然后得出计算的结果。
		 * 所使用的是Getk
		 * 
		 * */
		Job job2 = new Job();
		job2.setJarByClass(GetK.class);
		job2.setMapperClass(GetK.Map.class);

		job2.setMapOutputKeyClass(Text.class);
		job2.setMapOutputValueClass(Text.class);
		job2.setReducerClass(GetK.Redu.class);

		job2.setOutputKeyClass(NullWritable.class);
		job2.setOutputValueClass(Text.class);
		
		MultipleOutputs.addNamedOutput(job2, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job2, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		FileInputFormat.addInputPath(job2, new Path(out1));
		
		for(int i=0;i<10000000;i++){
		}
		
		FileOutputFormat.setOutputPath(job2, new Path(out2));
		if (!job2.waitForCompletion(true)) return;

		long endTime=System.currentTimeMillis();
		jt1.setText(Long.toString(endTime-startTime));
		jt2.setText(Double.toString(GetK.percent));
	}
	
	/**
	 * Same steps as AACuse, with the TPKnnMul classes for the first job. readMode 0 makes
	 * TPKnnMul.ReadFile load labels for ids 1 to 1454 from table protein; otherwise ReadFile1
	 * loads ids 1 to 5726 from table pro.
	 */
	void TPuse(String in, String out1,String out2,int readMode) throws Exception {

		Configuration conf = new Configuration();
		FileSystem fileSystem = FileSystem.get(new URI(in), conf);
		Path outPath = new Path(out1);
		Path outPath1 = new Path(out2);
		if (fileSystem.exists(outPath)) {
			fileSystem.delete(outPath, true);
		}
		if (fileSystem.exists(outPath1)) {
			fileSystem.delete(outPath1, true);
		}
		
		TPKnnMul mul = new TPKnnMul();
		if(readMode == 0)
		{
			mul.ReadFile();
		}
		else{
			mul.ReadFile1();
		}

		/*分类，所使用的是KNN*/
		long startTime=System.currentTimeMillis();
		Configuration conf1 = new Configuration();
		
		Job job1 = new Job(conf1);
		job1.setJarByClass(TPKnnMul.class);

		job1.setMapperClass(TPKnnMul.MultioutMap.class);
		job1.setMapOutputKeyClass(Text.class);
		job1.setMapOutputValueClass(Text.class);

		job1.setReducerClass(TPKnnMul.MultioutRedu.class);
		job1.setOutputKeyClass(NullWritable.class);
		job1.setOutputValueClass(Text.class);
		
		MultipleOutputs.addNamedOutput(job1, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job1, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		
		FileInputFormat.addInputPath(job1, new Path(in));
		FileOutputFormat.setOutputPath(job1, new Path(out1));
		if (!job1.waitForCompletion(true)) return;
		/*
		 * 计算出各个类的相关指标值，之后再与测试样本的值进行对比，然后得出计算的结果。
		 * 所使用的是Getk
		 * 
		 * */
		Job job2 = new Job();
		job2.setJarByClass(GetK.class);
		job2.setMapperClass(GetK.Map.class);

		job2.setMapOutputKeyClass(Text.class);
		job2.setMapOutputValueClass(Text.class);
		job2.setReducerClass(GetK.Redu.class);

		job2.setOutputKeyClass(NullWritable.class);
		job2.setOutputValueClass(Text.class);
		
		MultipleOutputs.addNamedOutput(job2, "KeySplit",TextOutputFormat.class, NullWritable.class,Text.class);
		MultipleOutputs.addNamedOutput(job2, "AllData",TextOutputFormat.class, NullWritable.class,Text.class);
		FileInputFormat.addInputPath(job2, new Path(out1));
		
		for(int i=0;i<10000000;i++){
		}
		
		FileOutputFormat.setOutputPath(job2, new Path(out2));
		if (!job2.waitForCompletion(true)) return;

		long endTime=System.currentTimeMillis();
		jt1.setText(Long.toString(endTime-startTime));
		jt2.setText(Double.toString(GetK.percent));
	}
	
	
	/**
	 * The first chain covers the "1454条" dataset with input directory input and read mode 0, and
	 * the second covers "5726条" with input1 and read mode 1. Each group allows one choice, so at
	 * most one branch of the two chains runs.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("确定")) {
			if (group1.isSelected(jr1.getModel()) && group2.isSelected(jr5.getModel())) {
				// Clears the time field before the run. On an exception the stack trace is
				// printed, the time field stays empty and jt2 keeps its earlier value.
				jt1.setText(null);
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input";
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/Kout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/Kout2";
				int flag=0;
				try {
					AACuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else if (group1.isSelected(jr2.getModel()) && group2.isSelected(jr5.getModel())) {
				jt1.setText(null);
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input";
				// Each method has its own pair of output directories, shared by both datasets, so
				// a run replaces the results of the other dataset's run for the same method.
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/TPKout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/TPKout2";
				int flag=0;
				try {
					TPuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else if (group1.isSelected(jr3.getModel()) && group2.isSelected(jr5.getModel())) {
				jt1.setText(null);
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input";
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/PAKout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/PAKout2";
				int flag=0;
				try {
					PAuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			
			
			
			
			if (group1.isSelected(jr1.getModel()) && group2.isSelected(jr6.getModel())) {
				jt1.setText(null);
				// Only the input directory and read mode differ from the first chain; the output
				// paths are the same.
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input1";
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/Kout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/Kout2";
				int flag=1;
				try {
					AACuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			else if (group1.isSelected(jr2.getModel()) && group2.isSelected(jr6.getModel())) {
				jt1.setText(null);
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input1";
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/TPKout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/TPKout2";
				int flag=1;
				try {
					TPuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			else if (group1.isSelected(jr3.getModel()) && group2.isSelected(jr6.getModel())) {
				jt1.setText(null);
				String INPUT_PATH1 = "hdfs://hadoop0:9000/user/root/input1";
				String OUT_PATH1 = "hdfs://hadoop0:9000/user/root/PAKout1";
				String OUT_PATH2 = "hdfs://hadoop0:9000/user/root/PAKout2";
				int flag=1;
				try {
					PAuse(INPUT_PATH1, OUT_PATH1, OUT_PATH2,flag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
		}		
	}
	public static void main(String[] args) {
		// Builds and shows the window; the Swing event thread keeps the program running after main
		// returns, until EXIT_ON_CLOSE ends it when the window closes.
		View fr = new View("基于hadoop的区间定位检察系统");
		fr.frame();

	}
}
