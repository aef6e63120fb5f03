/*
 * Predicts each labelled point's section from its nearest neighbours and measures how often the
 * prediction is right. The mapper emits each newline-separated piece of a record under its 1-based
 * position, so every record without a newline goes out under key "1" and all such records meet in
 * one reduce call. For each parsed point the reducer picks up to twelve nearest others with
 * EuclideanDistance, writes them and the majority section to the "KeySplit" named output, and
 * finally stores the share of correct predictions in the static percent field.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

public class GetK {
	
	public static class Map extends Mapper<LongWritable, Text, Text, Text> {
		protected void map(LongWritable k1, Text v1, Context context) throws IOException, InterruptedException
		{
				String[] splited = v1.toString().split("\n");
				int chang = splited.length;
				for(int ctemp=1;ctemp<=chang;ctemp++){
					context.write(new Text(String.valueOf(ctemp)), new Text(splited[ctemp-1]));
	       }	
		}
	}
	
 public static class Redu extends Reducer<Text, Text, NullWritable, Text>  
	 {
	 private MultipleOutputs<NullWritable, Text> mos;
	 private Text result = new Text();
	 /**
	  * Reporting goes to this View built from an empty string, not to the one passed to the GetK
	  * constructor.
	  */
	 View view = new View("");
	 
	 // 生成多种类型的输出
	 protected void setup(Context context) throws IOException,InterruptedException {
	 mos = new MultipleOutputs<NullWritable, Text>(context);
	 }

	 // 关闭流
	 protected void cleanup(Context context) throws IOException,InterruptedException {	 
	 mos.close();
	 }


	 
	 protected void reduce(Text k2, Iterable<Text> values, Context context) throws IOException, InterruptedException
	 	{
		 ArrayList<String> list = new ArrayList<String>();
		 ArrayList<Instance> all = new ArrayList<Instance>();
		 int K = 12;

		 for(Text value2:values){
		   String array = value2.toString();
		   list.add(array);
		 }
		 
		 
		 Iterator<String> it = list.iterator();
		 while(it.hasNext()){
		   String str = it.next();
		   Instance point = new Instance(str);
		   all.add(point);
		  }
		 
		 Distance<Double> distanceMeasure  = new EuclideanDistance<Double>();
		 Instance[] ArrPoi = new Instance[all.size()];
		 Instance[] ArrPoi2 = new Instance[all.size()];	 
		 all.toArray(ArrPoi);
		 for (int k = 0; k < ArrPoi.length; k++)
		    	ArrPoi2[k] = ArrPoi[k];
	 
		 double ccount = 0.0;
		 for (int i = 0; i < ArrPoi.length; i++){ //样本个数循环														
			int ArrPoi2Num = all.size();
			 
			// Refilled for every point, because the search below removes chosen neighbours from
			// ArrPoi2.
			for (int n = 0; n < ArrPoi.length; n++) {
			ArrPoi2[n] = ArrPoi[n];
			}//把ArrPoi内容复制到ArrPoi2
			
	     Instance NearestK[] = new Instance[K];
	     int KNum = K; // 找到的邻居个数
			 
		 for (int m = 0; m < K; m++) { //计算K个最近的邻居
				Instance Nearest = new Instance();
				double newDis = 0.0;	 
				double distance = Double.MAX_VALUE;
				int id = 0; //和目标点距离最新，对应Nearest点
									 
				for (int j = 0; j < ArrPoi2Num; j++) { //在数据集中找到和当前点的距离最小的点
					
					try{newDis = distanceMeasure.getDistance(ArrPoi[i].getValue(),ArrPoi2[j].getValue());}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Zero distances are skipped, so the point itself and exact duplicates are
					// never neighbours; on ties the lower index wins because the test is strict.
					if ((newDis < distance)&&(newDis!=0)) {
						Nearest = ArrPoi2[j];
						distance = newDis;
						id = j;
			        }
				}//for (int j = 0; j < ArrPoi2Num; j++) 
				// Fewer than K other points at nonzero distance: the vote takes the m found.
				if (distance == Double.MAX_VALUE) { KNum = m; break; }
				
					////将最小的距离的点舍掉，即非NearestK容器里元素							
				for (int p = id; p < ArrPoi2Num - 1; p++) {
				    	ArrPoi2[p] = ArrPoi2[p + 1];
				}
					
				ArrPoi2Num--;
				NearestK[m] = Nearest;//NearestK容器中装的是最近的前K个点
				result.set(Nearest.toString());
			    // The point index serves as base output path, so each point's neighbours and
			    // prediction go to their own file.
			    mos.write("KeySplit", NullWritable.get(), result,Integer.toString(i));
		    }//for (int m = 0; m < K; m++){//计算K个最近的邻居
			    
	    //计算预测区间 1:存在元素/0:不存在元素
		String Sections[] = new String[100];
		int SecNum = 0;
		int flag = 0;
		// Collects the distinct sections among the KNum neighbours in first-seen order.
		for(int q=0;q<KNum;q++)
		{
			flag = 0;
			String str1 = NearestK[q].getSection();
			for(int v=0;v<SecNum;v++)
			if(Sections[v].equals(NearestK[q].getSection()))
			{
				flag = 1;
				break;
			}
			if(flag == 0)
			{
			    Sections[SecNum] = str1;
		        SecNum++;
			}
			
		}
		
		int count[] = new int[SecNum];
		for(int q=0;q<KNum;q++)
		{
		   for(int r=0;r<SecNum;r++)
			  if ((Sections[r]).equals(NearestK[q].getSection()))
				  count[r]++;
		}
		// Only a strictly larger count replaces max, so a tie goes to the section met first among
		// the neighbours.
		int max = 0;
		int maxid = 0;
		for(int r=0;r<SecNum;r++)
			if(count[r]>max)
			{
				max = count[r];
				maxid = r;
			}
		// With no neighbours, SecNum is 0 and Sections[0] is null, so the line reads null and no
		// non-null label matches.
		result.set("预测区间为："+Sections[maxid]+"\r\n");	
		mos.write("KeySplit", NullWritable.get(), result,Integer.toString(i));
		if(ArrPoi[i].getSection().equals(Sections[maxid]))
			ccount++;
	  }
		// With no points this is 0.0/0.0, which is NaN; the static field is shared within the JVM,
		// so the last reduce call's value remains.
		percent = ccount/ArrPoi.length;
		System.out.println("准确率："+percent);
		view.Percent(percent);
	}	
 }
	 static double percent = 0;  // 准确率
	 View view;
	 public GetK(View view) {
		this.view = view;
	}
}
