/*
 * Serialises measurement points into a bracketed text form with each point as
 * (time;value;pressure;duration), e.g. two points give ((12;3;0.5;80),(40;4;0.6;90)).
 */
package ie.ul.judgements.controlmeasures;

import java.util.ArrayList;

public class ControlMeasurePointToTuple {
	public static String convert(ArrayList<ControlMeasurePoint> controlMeasurePoints)
	{
		StringBuilder measurements = new StringBuilder();
		measurements.append("(");
			for (ControlMeasurePoint controlMeasurePoint : controlMeasurePoints) {
				// The value is its toString text, so a Float2D point reads (12;[1.5,2.0];0.5;80).
				measurements.append("("
				+controlMeasurePoint.getTime()
				+";"
				+controlMeasurePoint.getValue()
				+";"
				+controlMeasurePoint.getPressure()
				+";"
				+controlMeasurePoint.getDuration()
				+"),");
			}
		// Swaps the trailing comma for the closing bracket, giving ((t;v;p;d),...); an empty list
		// gives "()".
		if (controlMeasurePoints.isEmpty()) {
			measurements.append(")");
		} else {
			measurements.replace(measurements.length()-1, measurements.length(), ")");
		}
		return measurements.toString();
	}
}
