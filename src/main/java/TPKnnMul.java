/*
 * Turns protein sequence lines into labelled rows of 400 dipeptide frequencies with one Hadoop map
 * and reduce. The mapper keys each line of a value by its position in that value. The reducer
 * counts every ordered pair of the 20 amino-acid letters in each line and divides by the line's
 * number of adjacent pairs. It then writes one comma-separated row to the named output "KeySplit".
 * Each row starts with a label from the static arraySec, which ReadFile or ReadFile1 fill by
 * database id.
 */
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

public class TPKnnMul {

	public static class MultioutMap extends
			Mapper<LongWritable, Text, Text, Text> {

		protected void map(LongWritable key, Text value, Context context)
				throws IOException, InterruptedException {

			// A value with no newline gives one element under key "1", and a value with n lines
			// gives keys "1" to "n", so the k-th line of every value meets in the same reduce
			// call.
			String[] splited = value.toString().split("\n");
			int chang = splited.length;
			for (int ctemp=1;ctemp<=chang;ctemp++) {
				context.write(new Text(String.valueOf(ctemp)), new Text(splited[ctemp-1]));
			}
		}
	}

	public static class MultioutRedu extends
			Reducer<Text, Text, NullWritable, Text> {
		/**
		 * Created in setup and closed in cleanup, which closes the writers behind the named
		 * outputs once this task's reduce calls are done.
		 */
		private MultipleOutputs<NullWritable, Text> mos;

		protected void setup(Context context) throws IOException,
				InterruptedException {
			mos = new MultipleOutputs<NullWritable, Text>(context);
		}

		@Override
		protected void cleanup(Context context) throws IOException,
				InterruptedException {
			mos.close();
		}

		private Text result = new Text();

		protected void reduce(Text key, Iterable<Text> values, Context context)
				throws IOException, InterruptedException {
			
			int j=0;
			ArrayList<String>list = new ArrayList<String>();
			
			// Values are copied out into a list and then an array, which gives each line the
			// position j1 used to pick its label.
			for (Text value2 : values) {		
				String array=value2.toString();
				list.add(array);
				
			}
				
				Iterator<String>it=list.iterator();
				String[] dbxl = new String[list.size()];
				while(it.hasNext()){
					String item=it.next();
					dbxl[j]=item;
					j++;
				}
				
				// Pair names in row-major order: letters at positions p and p2 sit at index
				// p*20+p2, so "AR" is 1 and "RA" is 20.
				String [] TwoPeptide=new String [400];
				String [] Peptide={"A","R","N","D","C","Q","E","G","H","I","L","K","M","F","P","S","T","W","Y","V"};
				for(int p=0;p<20;p++){
					for(int p2=0;p2<20;p2++){
						TwoPeptide[p*20+p2]=Peptide[p]+Peptide[p2];
					}
				}
				
				for(int j1=0;j1<dbxl.length;j1++)
				{
				char []c=dbxl[j1].toCharArray();
				// An empty line is no sequence; it is skipped and the next line keeps its own label.
				if(c.length==0) continue;
				double [] count=new double[400];
				List<String>list1=new ArrayList<String>();

				// A pair with a character outside the 20 letters, such as a lowercase letter,
				// matches no entry and adds nothing, but it still counts in the divisor below. For
				// "ARA", indexes 1 and 20 each gain one.
				for(int temp=0;temp<c.length-1;temp++){
					String TwoP=String.valueOf(c[temp])+String.valueOf(c[temp+1]);
					for(int i=0;i<400;i++){
						if(TwoP.equals(TwoPeptide[i])){
							count[i]=count[i]+1;
						}
					}
				}
				for(int col=0;col<400;col++){
					// For "ARA" the divisor is 2, giving 0.500000 at indexes 1 and 20 and 0.000000
					// elsewhere; a one-letter line divides 0.0 by 0, which is NaN.
					double zhi=count[col]/(c.length-1);  //字符串长度-1
					DecimalFormat df = new DecimalFormat("0.000000"); 
					list1.add(df.format(zhi));					
				}
				// toString gives "[x, y, ...]"; dropping the brackets leaves the values joined by
				// a comma and a space.
				String s=list1.toString();
				s=s.replace("[","");
				s=s.replace("]","");
				// Line j1 of this reduce call takes the label stored for id j1+1, with spaces
				// removed, and the label leads the row.
				arraySec[j1+1]=arraySec[j1+1].replace(" ","");
				s=arraySec[j1+1]+","+s;
				result.set(s);
				mos.write("KeySplit", NullWritable.get(), result);
				}
		}	
	}

	public static String name = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public static String url = "jdbc:sqlserver://127.0.0.1:1433;DatabaseName=master";

	public static final String user = "sa";
	public static final String password = "<password>";
	public Statement stmt = null;
	public Connection conn = null;
	public PreparedStatement pst = null;
	public static ResultSet rs = null;
	/**
	 * Indexed by database id from 1, so index 0 is never filled; the size covers ids up to 5726.
	 */
	static String [] arraySec=new String[6000];
	/**
	 * For ids 1 to 1454, reads column section of table protein into arraySec[id]. When a query
	 * returns several rows the last wins, and with none the slot is left as it was.
	 */
	void ReadFile() throws Exception {
		Class.forName(name);// 加载数据库引擎，返回给定字符串名的类
		conn = DriverManager.getConnection(url, user, password);
		stmt = conn.createStatement();
		String gtype;
		int i;

		for (i = 1; i <= 1454; i++) {
			String s1 = "select section from protein where id=" + i;
			pst = conn.prepareStatement(s1);
			rs = pst.executeQuery();
	              while (rs.next()) {
	                  gtype = rs.getString(1);
	                  arraySec[i]=gtype;
	                  }
	              rs.close();
	              pst.close();
		}
	        conn.close();
	        pst.close();

	}
	/**
	 * Like ReadFile, but for ids 1 to 5726 of table pro.
	 */
	void ReadFile1() throws Exception {
		Class.forName(name);// 加载数据库引擎，返回给定字符串名的类
		conn = DriverManager.getConnection(url, user, password);
		stmt = conn.createStatement();
		String gtype;
		int i;

		for (i = 1; i <= 5726; i++) {
			String s1 = "select section from pro where id=" + i;
			pst = conn.prepareStatement(s1);
			rs = pst.executeQuery();
	              while (rs.next()) {
	                  gtype = rs.getString(1);
	                  arraySec[i]=gtype;
	                  }
	              rs.close();
	              pst.close();
		}
	        conn.close();
	        pst.close();

	}
}
