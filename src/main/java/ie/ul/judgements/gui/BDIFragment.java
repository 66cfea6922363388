/*
 * Shows one page of a 21-item questionnaire in a pager. The page position, passed in the arguments
 * bundle, picks one list of answer options from bdiQuestionnaire, and each option becomes a radio
 * button. Checking a button reports the question index and the chosen BdiAnswer to the
 * ResultChangeListener, and lets the LockChangeListener allow a right swipe. init sets the title,
 * and it sets the swipe lock from whether this page has an answer. Both listener fields are set
 * from the parent activity in newInstance and from the attach context in onAttach.
 */
package ie.ul.judgements.gui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ie.ul.judgements.R;
import ie.ul.judgements.bdi.BdiAnswer;
import ie.ul.judgements.bdiviewpager.LockChangeListener;
import ie.ul.judgements.bdiviewpager.ResultChangeListener;

import java.util.ArrayList;

public class BDIFragment extends PagerFragment {

    /**
     * Argument key for the page position, which ties a fragment to one entry of bdiQuestionnaire.
     */
    private static String KEY_POS = "position";


    /**
     * Set in onCreateView to the list for this page; the checked-change callback indexes into it.
     */
    private ArrayList<BdiAnswer> answerOptions;
    /**
     * Stays -1 until onCreateView reads the position from the arguments.
     */
    private Integer questionNo = -1;
    private RadioGroup answersGroup;
    private ResultChangeListener resultChangeListener;
    private Bundle extras;
    /**
     * Null until the user checks an option; init reads it to decide whether swiping stays locked.
     */
    private BdiAnswer chosenAnswer;
    private LockChangeListener lockChangeListener;

    /**
     * Option lists, one per question from A to U. Each BdiAnswer gets a string resource, a running
     * number from 1, and a second number from 0 to 3. The second number is not always distinct:
     * bdiA uses 0,1,2,2 and bdiD uses 0,1,1,2. The shown text comes only from the resource, and
     * the list order fixes the radio button ids.
     */
    ArrayList<BdiAnswer> bdiA = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_A_1,1,0));
            add(new BdiAnswer(R.string.bdi_A_2,2,1));
            add(new BdiAnswer(R.string.bdi_A_3,3,2));
            add(new BdiAnswer(R.string.bdi_A_4,4,2));}};
    ArrayList<BdiAnswer> bdiB = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_B_1,1,0));
            add(new BdiAnswer(R.string.bdi_B_2,2,1));
            add(new BdiAnswer(R.string.bdi_B_3,3,2));
            add(new BdiAnswer(R.string.bdi_B_4,4,2));}};
    ArrayList<BdiAnswer> bdiC = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_C_1,1,0));
            add(new BdiAnswer(R.string.bdi_C_2,2,1));
            add(new BdiAnswer(R.string.bdi_C_3,3,2));
            add(new BdiAnswer(R.string.bdi_C_4,4,2));}};
    ArrayList<BdiAnswer> bdiD = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_D_1,1,0));
            add(new BdiAnswer(R.string.bdi_D_2,2,1));
            add(new BdiAnswer(R.string.bdi_D_3,3,1));
            add(new BdiAnswer(R.string.bdi_D_4,4,2));}};
    ArrayList<BdiAnswer> bdiE = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_E_1,1,0));
            add(new BdiAnswer(R.string.bdi_E_2,2,1));
            add(new BdiAnswer(R.string.bdi_E_3,3,2));
            add(new BdiAnswer(R.string.bdi_E_4,4,2));}};
    ArrayList<BdiAnswer> bdiF = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_F_1,1,0));
            add(new BdiAnswer(R.string.bdi_F_2,2,1));
            add(new BdiAnswer(R.string.bdi_F_3,3,2));
            add(new BdiAnswer(R.string.bdi_F_4,4,3));}};
    ArrayList<BdiAnswer> bdiG = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_G_1,1,0));
            add(new BdiAnswer(R.string.bdi_G_2,2,1));
            add(new BdiAnswer(R.string.bdi_G_3,3,1));
            add(new BdiAnswer(R.string.bdi_G_4,4,2));}};
    ArrayList<BdiAnswer> bdiH = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_H_1,1,0));
            add(new BdiAnswer(R.string.bdi_H_2,2,1));
            add(new BdiAnswer(R.string.bdi_H_3,3,2));
            add(new BdiAnswer(R.string.bdi_H_4,4,2));}};
    ArrayList<BdiAnswer> bdiI = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_I_1,1,0));
            add(new BdiAnswer(R.string.bdi_I_2,2,1));
            add(new BdiAnswer(R.string.bdi_I_3,3,2));
            add(new BdiAnswer(R.string.bdi_I_4,4,2));
            // bdiI is the only list with five options, and its last three share the second number
            // 2.
            add(new BdiAnswer(R.string.bdi_I_5,5,2));}};
    ArrayList<BdiAnswer> bdiJ = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_J_1,1,0));
            add(new BdiAnswer(R.string.bdi_J_2,2,1));
            add(new BdiAnswer(R.string.bdi_J_3,3,2));
            add(new BdiAnswer(R.string.bdi_J_4,4,3));}};
    ArrayList<BdiAnswer> bdiK = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_K_1,1,0));
            add(new BdiAnswer(R.string.bdi_K_2,2,1));
            add(new BdiAnswer(R.string.bdi_K_3,3,2));
            add(new BdiAnswer(R.string.bdi_K_4,4,3));}};
    ArrayList<BdiAnswer> bdiL = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_L_1,1,0));
            add(new BdiAnswer(R.string.bdi_L_2,2,1));
            add(new BdiAnswer(R.string.bdi_L_3,3,2));
            add(new BdiAnswer(R.string.bdi_L_4,4,3));}};
    ArrayList<BdiAnswer> bdiM = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_M_1,1,0));
            add(new BdiAnswer(R.string.bdi_M_2,2,1));
            add(new BdiAnswer(R.string.bdi_M_3,3,2));
            add(new BdiAnswer(R.string.bdi_M_4,4,3));}};
    ArrayList<BdiAnswer> bdiN = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_N_1,1,0));
            add(new BdiAnswer(R.string.bdi_N_2,2,1));
            add(new BdiAnswer(R.string.bdi_N_3,3,2));
            add(new BdiAnswer(R.string.bdi_N_4,4,3));}};
    ArrayList<BdiAnswer> bdiO = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_O_1,1,0));
            add(new BdiAnswer(R.string.bdi_O_2,2,1));
            add(new BdiAnswer(R.string.bdi_O_3,3,1));
            add(new BdiAnswer(R.string.bdi_O_4,4,2));}};
    ArrayList<BdiAnswer> bdiP = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_P_1,1,0));
            add(new BdiAnswer(R.string.bdi_P_2,2,1));
            add(new BdiAnswer(R.string.bdi_P_3,3,2));
            add(new BdiAnswer(R.string.bdi_P_4,4,3));}};
    ArrayList<BdiAnswer> bdiQ = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_Q_1,1,0));
            add(new BdiAnswer(R.string.bdi_Q_2,2,1));
            add(new BdiAnswer(R.string.bdi_Q_3,3,2));
            add(new BdiAnswer(R.string.bdi_Q_4,4,3));}};
    ArrayList<BdiAnswer> bdiR = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_R_1,1,0));
            add(new BdiAnswer(R.string.bdi_R_2,2,1));
            add(new BdiAnswer(R.string.bdi_R_3,3,2));
            add(new BdiAnswer(R.string.bdi_R_4,4,3));}};
    ArrayList<BdiAnswer> bdiS = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_S_1,1,0));
            add(new BdiAnswer(R.string.bdi_S_2,2,1));
            add(new BdiAnswer(R.string.bdi_S_3,3,2));
            add(new BdiAnswer(R.string.bdi_S_4,4,3));}};
    ArrayList<BdiAnswer> bdiT = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_T_1,1,0));
            add(new BdiAnswer(R.string.bdi_T_2,2,1));
            add(new BdiAnswer(R.string.bdi_T_3,3,2));
            add(new BdiAnswer(R.string.bdi_T_4,4,3));}};
    ArrayList<BdiAnswer> bdiU = new ArrayList<BdiAnswer>(){{
            add(new BdiAnswer(R.string.bdi_U_1,1,0));
            add(new BdiAnswer(R.string.bdi_U_2,2,1));
            add(new BdiAnswer(R.string.bdi_U_3,3,2));
            add(new BdiAnswer(R.string.bdi_U_4,4,3));}};

    /**
     * Order matters: index 0 is bdiA and index 20 is bdiU, so the position passed to newInstance
     * must be 0 to 20. The 21 entries match the "/21" in the title.
     */
    ArrayList<ArrayList<BdiAnswer>> bdiQuestionnaire = new ArrayList<ArrayList<BdiAnswer>>(){{
            add(bdiA);
            add(bdiB);
            add(bdiC);
            add(bdiD);
            add(bdiE);
            add(bdiF);
            add(bdiG);
            add(bdiH);
            add(bdiI);
            add(bdiJ);
            add(bdiK);
            add(bdiL);
            add(bdiM);
            add(bdiN);
            add(bdiO);
            add(bdiP);
            add(bdiQ);
            add(bdiR);
            add(bdiS);
            add(bdiT);
            add(bdiU);
        }};


    // newInstance constructor for creating fragment with arguments
    public static BDIFragment newInstance(int position, MessageCollectionActivity parentActivity) {
        // Listeners live only in fields, not in the arguments bundle; onAttach sets them again.
        BDIFragment fragment = new BDIFragment();
        // MessageCollectionActivity serves as both listeners here.
        fragment.lockChangeListener = parentActivity;
        fragment.resultChangeListener = parentActivity;
        // Keeping the position in the arguments lets the framework restore it when it rebuilds the
        // fragment, unlike the listener fields.
        Bundle args = new Bundle();
        args.putInt(KEY_POS, position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments must hold KEY_POS, which newInstance always sets.
        extras = this.getArguments();
        setUserVisibleHint(false);
        View view = inflater.inflate(R.layout.fragment_bdi, container, false);
        TextView question = view.findViewById(R.id.bdiQuestion);
        answersGroup = view.findViewById(R.id.bdiAnswer);
        questionNo = extras.getInt(KEY_POS);
        // A position outside 0 to 20 throws IndexOutOfBoundsException here.
        answerOptions = bdiQuestionnaire.get(questionNo);

        // Buttons are added in list order with the list index as id, e.g. the third option of bdiD
        // gets id 2.
        for (int ctr = 0; ctr < answerOptions.size(); ctr++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(getContext().getString(answerOptions.get(ctr).getAnswerResource()));
            // The id doubles as the index into answerOptions in the checked-change callback, so it
            // must stay the 0-based list position.
            radioButton.setId(ctr);
            answersGroup.addView(radioButton);
        }

        // Runs on every selection, including a change of mind, so the last checked option is the
        // one reported.
        answersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Looks up the checked option by id i; the same BdiAnswer object is kept in
                // chosenAnswer and passed on.
                chosenAnswer = answerOptions.get(i);
                // Reported with the 0-based questionNo, e.g. the fifth page sends 4.
                resultChangeListener.setBdiValue(questionNo,chosenAnswer);
                // Answering unlocks a right swipe at once, without waiting for init.
                lockChangeListener.setSwipeable(LockChangeListener.SWYPE_RIGHT);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment restored by the system is made through the no-argument constructor.
        lockChangeListener = (LockChangeListener) context;
        // The casts throw ClassCastException if the host activity does not implement both
        // LockChangeListener and ResultChangeListener.
        resultChangeListener = (ResultChangeListener) context;
    }

    @Override
    public void init() {
            // questionNo is 0-based, so position 4 shows the title string followed by "5/21".
            getActivity().setTitle(getActivity().getString(R.string.bdi_title)+String.valueOf(questionNo+1)+"/21");

            // Lock state is recomputed per page: SWYPE_NONE keeps swiping locked until this page
            // is answered, SWYPE_RIGHT allows it, so returning to an answered page stays open.
            if(chosenAnswer == null)
                lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
            else
                lockChangeListener.setSwipeable(LockChangeListener.SWYPE_RIGHT);
    }
}
