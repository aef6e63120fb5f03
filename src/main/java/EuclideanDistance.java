/*
 * Sums squared differences of same-index elements, each cast to Number, and returns the root; only
 * a's size bounds the loop.
 */
import java.util.List;

/**
 * Square root of the summed squared differences of two feature lists of numbers.
 */
public class EuclideanDistance<T> implements Distance<T> {
	public double getDistance(List<T> a, List<T> b) throws Exception {
		double sum = 0.0;
		for (int i = 0; i < a.size(); i++) {
			double d = ((Number) a.get(i)).doubleValue() - ((Number) b.get(i)).doubleValue();
			sum += d * d;
		}
		return Math.sqrt(sum);
	}
}
