/*
 * Receives gender and age values and each BdiAnswer by its position, and hands back a group string
 * and the collected answers as a JSONObject.
 */
package ie.ul.judgements.bdiviewpager;

import ie.ul.judgements.bdi.BdiAnswer;

import org.json.JSONObject;

public interface ResultChangeListener {

    public void setGenderValue(int value);

    public int getGender();

    public void setAgeValue(int value);

    public int getAge();

    public void setBdiValue(int pos, BdiAnswer value);

    public String getGroup();

    public JSONObject getAnswers();

}
