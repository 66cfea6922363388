package ie.ul.judgements.experiment;

import java.util.UUID;

public class Randomizer {
    public enum ExperimentTypes {IndividualCausal, Configural, IndividualCausalReminders, ConfiguralReminders}

    /**
     * Chooses the experiment type randomly.
     */

    public String chooseExperimentType()
    {
       // Each of the four types is picked with probability 1/4.
       return ExperimentTypes.values()[(int)(Math.random()*ExperimentTypes.values().length)].name();
    }

    public String generateUserID(){
        return UUID.randomUUID().toString();
    }

}
