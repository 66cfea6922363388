/*
 * Holds one answer option: a resource id for its text, its position and the integer value it
 * scores. The getters box the value and the position into Integer.
 */
package ie.ul.judgements.bdi;

public class BdiAnswer {
    private int answerResource;
    private int value;
    private int pos;

    /**
     * Arguments come in the order resource, position, value.
     */
    public BdiAnswer(int answerResource, int pos, int value) {
        this.answerResource = answerResource;
        this.value = value;
        this.pos = pos;
    }

    public int getAnswerResource() {
        return answerResource;
    }

    public void setAnswerResource(int answerResource) {
        this.answerResource = answerResource;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
