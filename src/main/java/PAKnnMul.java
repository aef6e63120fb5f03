/*
 * Turns protein sequences into labelled pseudo amino acid composition vectors of forty values:
 * twenty residue counts and twenty sequence-order factors. The mapper emits each newline-separated
 * piece of a record under its 1-based position. The reducer standardizes three per-residue
 * property tables, then for each non-empty line counts residues, measures for lags 1 to 20 the
 * mean squared property difference between residues that far apart, and writes the weighted,
 * normalized values with a label to the "KeySplit" named output. Labels come from the static
 * arraySec table, filled from a SQL Server database by ReadFile or ReadFile1, which must run first
 * in the same JVM; line j1 takes the label with id j1 + 1.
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

//IKNN_Mseries
public class PAKnnMul {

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

	public static class MultioutRedu extends Reducer<Text, Text, NullWritable, Text>   {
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

		protected void reduce(Text k2, Iterable<Text> values, Context context) throws IOException, InterruptedException {

			int j = 0;
			// K is both the number of lags and the number of order factors; W scales the order
			// factors against the counts.
			int K = 20;//选择k个元素
			double W = 0.05;

			ArrayList<String> list = new ArrayList<String>();
			// 将所有的序列转换成列表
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

			// H1, H2 and M are aligned with Acid by position, not with the count slots below,
			// which use alphabetical order.
			char[] Acid = { 'A', 'R', 'N', 'D', 'C', 'Q', 'E', 'G', 'H', 'I', 'L', 'K', 'M', 'F', 'P', 'S', 'T', 'W', 'Y', 'V' };
			double[] H1 = { 1.8, -4.5, -3.5, -3.5, 2.5, -3.5, -3.5, -0.4, -3.2, 4.5, 3.8, -3.9, 1.9, 2.8, -1.6, -0.8, -0.7,-0.9, -1.3, 4.2 };
			double[] H2 = { -0.5, 3.0, 0.2, 3.0, -1.0, 0.2, 3.0, 0.0, -0.5, -1.8, -1.8, 3.0, -1.3, -2.5, 0.0, 0.3, -0.4, -3.4, -2.3, -1.5 };
			double[] M = { 89.079, 174.188, 132.104, 133.089, 121.145, 146.131, 147.116, 75.052, 155.141, 131.16, 131.16, 146.17,149.19, 165.177, 115.117, 105.078, 119.12, 204.23, 181.19, 117.15 };
	
			//　计算均值
			double sum = 0;
			for (int i = 0; i < H1.length; i++) {sum += H1[i];}
			double H1Mean = sum / 20;
			sum = 0;
			for (int i = 0; i < H2.length; i++) {sum += H2[i];}
			double H2Mean = sum / 20;
			sum = 0;
			for (int i = 0; i < M.length; i++) {sum += M[i];}
			double MMean = sum / 20;

			// 计算标准差
			sum = 0;
			// Population standard deviation (divided by 20), so each standardized table has mean 0
			// and variance 1.
			for (int i = 0; i < H1.length; i++) {
				sum += (H1[i] - H1Mean) * (H1[i] - H1Mean);
			}
			double SDH1 = Math.sqrt(sum / 20);
			sum = 0;
			for (int i = 0; i < H2.length; i++) {
				sum += (H2[i] - H2Mean) * (H2[i] - H2Mean);
			}
			double SDH2 = Math.sqrt(sum / 20);
			sum = 0;
			for (int i = 0; i < M.length; i++) {
				sum += (M[i] - MMean) * (M[i] - MMean);
			}
			double SDM = Math.sqrt(sum / 20);

			// 每条序列和序列的匹配
			for (int j1 = 0; j1 < dbxl.length; j1++) {

				char[] c = dbxl[j1].toCharArray();
				// An empty line is no sequence; it is skipped and the next line keeps its own label.
				if (c.length == 0) continue;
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
				// 求频率的和
				double SumCount = 0;
				// Only recognized letters are summed, so other characters do not enter the
				// denominator.
				for (int s = 0; s < 20; s++) {
					SumCount += count[s];
				}

				// 计算伪氨基酸组成
				double H1ik = 0, H1i = 0,H2ik = 0, H2i = 0,Mik = 0, Mi = 0;
				double[] Jiik = new double[c.length];
				double[] PosK = new double[K];
				double sumJiik = 0;

				// For lag k, Jiik[i] is the mean over the three standardized properties of the
				// squared difference between residues i and i + k, and PosK[k-1] averages it over
				// the length - k pairs. Example: "AR" at lag 1 compares A with R once, so PosK[0]
				// is that single value.
				for (int k = 1; k <= K; k++) {
					sumJiik = 0;
					for (int i = 0; i < c.length - k; i++) {
						for (int m = 0; m < Acid.length; m++) {
							if (c[i] == Acid[m]) {
								H1i = (H1[m] - H1Mean) / SDH1;
								H2i = (H2[m] - H2Mean) / SDH2;
								Mi = (M[m] - MMean) / SDM;
							}
						}

						for (int m = 0; m < Acid.length; m++) {
							if (c[i + k] == Acid[m]) {
								H1ik = (H1[m] - H1Mean) / SDH1;
								H2ik = (H2[m] - H2Mean) / SDH2;
								Mik = (M[m] - MMean) / SDM;
							}
						}
						Jiik[i] = ((H1ik - H1i) * (H1ik - H1i) + (H2ik - H2i)* (H2ik - H2i) + (Mik - Mi) * (Mik - Mi)) / 3;
						sumJiik += Jiik[i];
					}
					// A line of at most K characters reaches a lag equal to its length, where 0/0
					// gives NaN and every output value of that line becomes NaN.
					PosK[k - 1] = sumJiik / (c.length - k);
				}

				double SumPosK = 0;
				for (int s = 0; s < K; s++) {
					SumPosK += PosK[s];
				}
				// SumPosK is W times the summed order factors; it joins SumCount in every
				// denominator below.
				SumPosK = W * SumPosK;

				for (int col = 0; col < 20; col++) {
					// These 20 values and the K order values below sum to 1 before formatting.
					double zhi = count[col] / (SumCount + SumPosK);
					// DecimalFormat rounds half-even to six places and takes its decimal separator
					// from the default locale, so a comma locale would break the comma-separated
					// row.
					DecimalFormat df = new DecimalFormat("0.000000");
					list1.add(df.format(zhi));
				}

				for (int col = 0; col < K; col++) {
					double zhi = W * PosK[col] / (SumCount + SumPosK);
					DecimalFormat df = new DecimalFormat("0.000000");
					list1.add(df.format(zhi));
				}

				// 去掉列表中的括号
				String s = list1.toString();
				s = s.replace("[", "");
				s = s.replace("]", "");
				 arraySec[j1 + 1] = arraySec[j1 + 1].replace(" ", "");
				 String s1 = arraySec[j1 + 1] + "," + s;
				 result.set(s1);
				 mos.write("KeySplit", NullWritable.get(), result);
			}
		}
	}
	public static String name = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public static String url = "jdbc:sqlserver://127.0.0.1:1433;DatabaseName=master";
	public static final String user = "sa";
	public static final String password = "CHANGE_ME";
	public Statement stmt = null;
	public Connection conn = null;
	public PreparedStatement pst = null;
	public static ResultSet rs = null;
	static  String[] arraySec = new String[6000];

	// 根据protein表的id填充arraySec
	void ReadFile() throws Exception {
		Class.forName(name);
		conn = DriverManager.getConnection(url, user, password);
		stmt = conn.createStatement();
		// Each id is queried separately; with several rows the last wins, and an id with no row
		// leaves its slot null.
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
			// Same loop over the pro table's ids 1 to 5726; both readers write the shared static
			// array, so the later call wins.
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
