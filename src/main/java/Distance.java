/*
 * Contract for a distance between two value lists; implementations may throw.
 */
import java.util.List;

public  interface Distance<T> {
	public double getDistance(List<T> a, List<T> b)throws Exception;
}
