/*
 * Hosts the whole enrolment flow in a pager whose swiping can be locked. onCreate builds an
 * ordered list of page fragments from the experiment type in the launching intent, and a
 * FragmentStatePagerAdapter serves them. The activity is also the LockChangeListener and
 * ResultChangeListener that the pages call. It therefore holds the pager lock, the 21 BDI answers,
 * age and gender, and hands them to the last page for submission. Each time a page is selected,
 * the listener calls that page's init. onStart picks the starting page and runs init for it once
 * the pager has laid out.
 */
package ie.ul.judgements.gui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ie.ul.judgements.R;
import ie.ul.judgements.bdi.BdiAnswer;
import ie.ul.judgements.bdiviewpager.BDIViewPager;
import ie.ul.judgements.bdiviewpager.LockChangeListener;
import ie.ul.judgements.bdiviewpager.ResultChangeListener;
import ie.ul.judgements.constants.AppConstants;
import ie.ul.judgements.experiment.Randomizer;
import ie.ul.judgements.judgement.StartActivity;
import ie.ul.ultemat.util.Connectivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCollectionActivity extends AppCompatActivity implements LockChangeListener, ResultChangeListener {

    /**
     * One slot per BDI-II question, indexed 0 to 20; setBdiValue fills the slots and getAnswers
     * reads them.
     */
    private BdiAnswer[] bdiResponse = new BdiAnswer[21];
    private Integer age;
    private Integer gender;
    /**
     * The page order of the flow. The adapter indexes into it, and instantiateItem replaces
     * entries with the fragments actually shown.
     */
    private ArrayList<PagerFragment> pageList;
    static Context actContext;
    static MessageCollectionActivity activity;
    MessageCollectionPagerAdapter messageCollectionPagerAdapter;
    /**
     * Static, like viewIndex, so both outlive this activity instance within the process.
     */
    public static BDIViewPager mViewPager;
    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;
    private static boolean isConnected;
    private Randomizer.ExperimentTypes experimentType;
    private static Button startButton;
    public static final String VIEWINDEX = "IndexOfView";
    /**
     * The last selected page; onStart uses it when the intent has no extras.
     */
    public static int viewIndex;
    ViewPager.OnPageChangeListener fragmentPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_demo);
        invalidateOptionsMenu();
        actContext=getApplicationContext();
        activity=this;
        Intent intent = getIntent();
        // The extra must be the exact name of a Randomizer.ExperimentTypes constant; otherwise
        // valueOf throws.
        experimentType = Randomizer.ExperimentTypes.valueOf(intent.getStringExtra(StartActivity.FIELD_EXPTYPE));
        // Each of the four listed types yields 29 pages: consent, four shared instructions, one
        // type-specific instruction, user details, 21 BDI pages and the final page. The types
        // differ only in the fifth instruction string and the final text. Any other type reaches
        // default and gets only the first five pages.
        pageList = new ArrayList<PagerFragment>(){
            {
                add(FirstFragment.newInstance(activity)); //Info Page and Consent
                add(InstructionFragment.newInstance(1,R.string.instruction_inthisstudy)); //General Instruction
                add(InstructionFragment.newInstance(2,R.string.instruction_trial1)); //Trial Instruction
                add(InstructionFragment.newInstance(3,R.string.instruction_trial2)); //Trial Instruction
                add(InstructionFragment.newInstance(4,R.string.instruction_judgements_internal)); // Instruction Internal

                switch (experimentType){
                    case Configural:
                        add(InstructionFragment.newInstance(5,R.string.instruction_judgements_external_group2)); // Instruction External Group2
                        add(UserDetailsFragment.newInstance(activity)); // Age and Gender
                        // BDIFragment i writes to bdiResponse slot i.
                        for(int i = 0; i< 21; i++) { // BDI-II
                            add(BDIFragment.newInstance(i, activity));
                        }
                        add(LastFragment.newInstance(activity,R.string.instruction_final)); // Final
                        break;
                    case IndividualCausal:
                        add(InstructionFragment.newInstance(5,R.string.instruction_judgements_external_group1)); // Instruction External Group1
                        add(UserDetailsFragment.newInstance(activity)); // Age and Gender
                        for(int i = 0; i< 21; i++) { // BDI-II
                            add(BDIFragment.newInstance(i, activity));
                        }
                        add(LastFragment.newInstance(activity,R.string.instruction_final)); // Final
                        break;
                    case ConfiguralReminders:
                        add(InstructionFragment.newInstance(5,R.string.instruction_judgements_external_group3_4)); // Instruction External Group3/4
                        add(UserDetailsFragment.newInstance(activity)); // Age and Gender
                        for(int i = 0; i< 21; i++) { // BDI-II
                            add(BDIFragment.newInstance(i, activity));
                        }
                        add(LastFragment.newInstance(activity,R.string.instruction_final_with_reminder)); // Final
                        break;
                    case IndividualCausalReminders:
                        add(InstructionFragment.newInstance(5,R.string.instruction_judgements_external_group3_4)); // Instruction External Group3/4
                        add(UserDetailsFragment.newInstance(activity)); // Age and Gender
                        for(int i = 0; i< 21; i++) { // BDI-II
                            add(BDIFragment.newInstance(i, activity));
                        }
                        add(LastFragment.newInstance(activity,R.string.instruction_final_with_reminder)); // Final
                        break;
                    default:
                        break;
                }
            }
        };

        // Prefills all 21 answers so that getAnswers works without going through the BDI pages.
        // For example, i=7 gives BdiAnswer(-1, 2, 2), with the last two values cycling through 0
        // to 4.
        if(AppConstants.MOCK_BDI){
            for(int i = 0; i< bdiResponse.length; i++) {
                bdiResponse[i]=new BdiAnswer(-1, i%5, i%5);
            }
        }

        isConnected = Connectivity.isConnected(getApplicationContext());

        messageCollectionPagerAdapter = new MessageCollectionPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(messageCollectionPagerAdapter);
        // Calls init on the newly selected page so it can set the title and swipe lock.
        // getExistingItem reads pageList without creating a fragment.
        fragmentPageChangeListener=new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                viewIndex=index;
                PagerFragment frag =((MessageCollectionPagerAdapter)mViewPager.getAdapter()).getExistingItem(index);
                frag.init();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        mViewPager.setOnPageChangeListener(fragmentPageChangeListener);
    }

    @Override
    protected void onStart() {
        // An index passed in the extras overrides the remembered viewIndex. When extras exist
        // without VIEWINDEX, getInt returns 0, which is the consent page.
        Bundle extras = getIntent().getExtras();
        messageCollectionPagerAdapter.notifyDataSetChanged();
        if (extras!=null)
            viewIndex=extras.getInt(VIEWINDEX);
        int setIndex = viewIndex;
        // Flags that override the start page; index 6 is the user details page in the 29-page
        // list. When both flags are set, the later one wins.
        if(AppConstants.SKIP_EXPLANATION)setIndex=6;
        if(AppConstants.SKIP_BDI)setIndex=30;
        mViewPager.setCurrentItem(setIndex);
        // setCurrentItem reports no selection when the index is unchanged, and the page's views
        // may not exist yet. Posting runs onPageSelected after the pager's pending layout, so init
        // runs for the starting page.
        mViewPager.post(new Runnable(){
            @Override
            public void run() {
                fragmentPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
            }
        });
        messageCollectionPagerAdapter.notifyDataSetChanged();
        super.onStart();
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_view_pager, menu);
        return true;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Index 1 is the first instruction page, just past consent; swiping is unlocked in
            // both directions.
            case R.id.action_first:
                mViewPager.setCurrentItem(1);
                setSwipeable(SWYPE_BOTH);
                return true;
            case R.id.action_last:
                // getCount is one past the last index, and ViewPager clamps it to the final page.
                mViewPager.setCurrentItem(mViewPager.getAdapter().getCount());
                setSwipeable(SWYPE_BOTH);
                return true;
            // The Up button is consumed with no further action.
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to StartActivity through goHome and then still reaches the superclass
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When Up should rebuild the task, this recreates a task stack rooted at StartActivity and
     * finishes; otherwise it navigates up within the current task.
     */
    private void goHome()
    {
        final Intent intent = new Intent(this, StartActivity.class);

        if (NavUtils.shouldUpRecreateTask(this, intent))
        {
            TaskStackBuilder.from(this).addNextIntent(intent).startActivities();
            finish();
        }
        else
        {
            NavUtils.navigateUpTo(this, intent);
        }
    }

    /**
     * Serves pages from pageList. FragmentStatePagerAdapter saves and recreates off-screen
     * fragments, which is why instantiateItem keeps pageList in step.
     */
    public class MessageCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public MessageCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PagerFragment getItem(int i)
        {
            PagerFragment fragment = pageList.get(i);
            Bundle args = fragment.getArguments();
            if (args == null) {
                args= new Bundle();
            }
            args.putAll(getIntent().getExtras());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // After recreation the pager hands out the fragments the system restored, so pageList
            // is pointed at them.
            PagerFragment fragment = (PagerFragment) super.instantiateItem(container, position);
            pageList.set(position, fragment);
            return fragment;
        }

        /**
         * Returns the list entry as it is; unlike getItem, it does not touch the arguments.
         */
        public PagerFragment getExistingItem(int position)
        {
            PagerFragment fragment = pageList.get(position);
            return fragment;
        }


        @Override
        public int getCount()
        {
            return pageList.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return "("+Integer.valueOf(position+1).toString()+"/"+getCount()+")";
        }

        @Override
        public float getPageWidth (int position) {
            // Index 1 takes 90% of the width so the edge of the next page shows beside it.
            if(position == 1) { // Pages to enable viewing adjacent screen
                return(0.9f);
            }
            return 1f;
        }
    }

    @Override
    public void setSwipeable(Integer lockMode) {
        mViewPager.setSwipeable(lockMode);
    }

    @Override
    public void swipeNext(){
        // ViewPager clamps an out-of-range index, so on the last page this stays where it is.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
    }

    @Override
    public void swipePrevious(){
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
    }

    @Override
    public void setBdiValue(int questionNumber, BdiAnswer answer){
        // questionNumber is zero-based, from 0 to 20.
        bdiResponse[questionNumber]=answer;
    }

    @Override
    public JSONObject getAnswers() {
        JSONObject result = new JSONObject();
        JSONObject indices = new JSONObject();
        JSONObject values = new JSONObject();

        try {
            for(Integer i = 1; i<=bdiResponse.length; i++) {
                indices.put("BDI"+i.toString(), bdiResponse[i-1].getPos());
                values.put("BDI"+i.toString(), bdiResponse[i-1].getValue());
            }
            result.put("BDI_INDICES",indices);
            result.put("BDI_VALUES",values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setGenderValue(int position) {
        gender=position;
    }

    @Override
    public void setAgeValue(int value) {
        age=value;
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public String getGroup() {
        // The enum constant's name, for example "Configural", which LastFragment sends as GROUP.
        return experimentType.name();
    }

}
