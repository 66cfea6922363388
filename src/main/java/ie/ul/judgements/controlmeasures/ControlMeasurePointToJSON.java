/*
 * Turns measurement points into a JSON array with one object per point, keyed by the field names
 * declared on ControlMeasurePoint; the value is stored as its toString text.
 */
package ie.ul.judgements.controlmeasures;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlMeasurePointToJSON {
	public static JSONArray convert(ArrayList<ControlMeasurePoint> controlMeasurePoints)
	{
		JSONArray measurements = new JSONArray();
		// A JSONException ends the loop and the array built so far is returned; an empty list
		// gives an empty array.
		try {
			for (ControlMeasurePoint controlMeasurePoint : controlMeasurePoints) {
				JSONObject point = new JSONObject();
				point.put(ControlMeasurePoint.fieldTime, controlMeasurePoint.getTime());
				point.put(ControlMeasurePoint.fieldValue, controlMeasurePoint.getValue());
				point.put(ControlMeasurePoint.fieldPressure, controlMeasurePoint.getPressure());
				point.put(ControlMeasurePoint.fieldDuration, controlMeasurePoint.getDuration());
				measurements.put(point);
			}
		}
		catch (JSONException jsonEx)
		{}
		return measurements;
	}
}
