/*
 * Holds one labelled point: a section label and a list of numeric values, parsed from and printed
 * back to comma-separated text.
 */
import java.util.ArrayList;

public class Instance {
	ArrayList<Double> value; // instance value
	String Section; // true instance

	public Instance() { // default constructor
		value = new ArrayList<Double>();
		Section = null;
	}

	/**
	 * Splits "label,v1,v2"; the first field becomes Section and the rest must parse as doubles, so
	 * "a,1.5,2" gives a with [1.5, 2.0].
	 */
	public Instance(String line) {
		String[] valueString = line.split(",");

		value = new ArrayList<Double>();
		Section = valueString[0];
		for (int i = 1; i < valueString.length; i++) {
			value.add(Double.parseDouble(valueString[i]));
		}
	}

	public Instance(Instance ins) { // 复制构造函数
		value = new ArrayList<Double>();
		Section = ins.getSection();
		for (int i = 0; i < ins.getValue().size(); i++) {

			value.add(ins.getValue().get(i));
		}
	}

	public Instance(int k) {// 设置value长度为k
		value = new ArrayList<Double>();
		Section = null;
		for (int i = 0; i < k; i++) {
			value.add(0.0);
		}
	}

	public ArrayList<Double> getValue() {

		return value;
	}

	public String getSection() {

		return Section;
	}

	  /**
	   * Reverses the parsing constructor; an empty value list makes get(-1) throw.
	   */
	  public String toString() {
	        String s = "";
	        s += Section + ",";
	        for (int i = 0; i < value.size() - 1; i++) {
	            s += value.get(i) + ",";
	        
	    }
	        s += value.get(value.size() - 1);

	        return s;
	    }
	}//public class instance
