package ie.ul.judgements.controlmeasures;

/**
 * CLass describing a single control measurement point, having time interval, pressure and a value.
 * 
 *
 * @param <V> might be an integer value or a 2D Float coordinate.
 */
public class ControlMeasurePoint<V> {
	private float pressure;
	
	private V value;
	
	/**
	 * Milliseconds since the owning listener was created, not wall-clock time.
	 */
	private long time;

	/**
	 * Length of the last completed press in milliseconds, which may predate this value.
	 */
	private long duration;
	
	/**
	 * These strings are the JSON keys written for each point; renaming them changes the output
	 * format.
	 */
	public static final String fieldTime = "INTERVAL";
	public static final String fieldValue = "VALUE";
	public static final String fieldPressure = "PRESSURE";
	public static final String fieldDuration = "DURATION";
	public ControlMeasurePoint(long time, V value, float pressure, long duration)
	{
		this.pressure = pressure;
		this.time = time;	
		this.value = value;
		this.duration = duration;
	}
	

	public float getPressure() {
		return pressure;
	}


	public void setPressure(float pressure) {
		this.pressure = pressure;
	}
	public long getDuration() {
		return duration;
	}


	public void setDuration(long duration) {
		this.duration = duration;
	}


	public long getTime() {
		return time;
	}


	public void setTime(long time) {
		this.time = time;
	}


	/**
	 * The value must be non-null, since its toString() is returned.
	 */
	public String getValue() {
		return value.toString();
	}


	public void setValue(V value) {
		this.value = value;
	}

}
