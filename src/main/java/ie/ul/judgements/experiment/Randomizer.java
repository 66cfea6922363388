package ie.ul.judgements.experiment;

import java.util.UUID;

public class Randomizer {
    public enum ExperimentTypes {IndividualCausal, Configural, IndividualCausalReminders, ConfiguralReminders}

    /**
     * Chooses the experiment type randomly.
     */

    public String chooseExperimentType()
    {
       // round(random × 3.5) for four types: the first is picked with probability 1/7, each other
       // with 2/7.
       return ExperimentTypes.values()[(int)Math.round(Math.random()*((double)ExperimentTypes.values().length-0.5))].name();
    }

    public String generateUserID(){
        return UUID.randomUUID().toString();
    }

}
