package ie.ul.judgements.controlmeasures;

import java.util.ArrayList;

public class ControlMeasurePointToTuple {
	public static String convert(ArrayList<ControlMeasurePoint> controlMeasurePoints)
	{
		StringBuilder measurements = new StringBuilder();
		measurements.append("(");
			for (ControlMeasurePoint controlMeasurePoint : controlMeasurePoints) {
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
		// Swaps the trailing comma for the closing bracket, giving ((t;v;p;d),...); with an empty
		// list the opening bracket itself is replaced, giving ")".
		measurements.replace(measurements.length()-1, measurements.length(), ")");
		return measurements.toString();
	}
}
