/*
 * Holds an x,y float pair whose toString gives "[x,y]", e.g. "[1.5,2.0]".
 */
package ie.ul.judgements.controlmeasures.value;

public class Float2D {
	private Float x;
	private Float y;
	public Float2D(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public String toString()
	{
		return "["+x+","+y+"]";
	}
}
