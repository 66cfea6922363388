package ie.ul.judgements.gui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import ie.ul.judgements.R;
import ie.ul.judgements.bdiviewpager.LockChangeListener;
import ie.ul.judgements.bdiviewpager.ResultChangeListener;
import ie.ul.judgements.constants.AppConstants;

/**
 * Details page of the pager. Swiping is locked until a gender and a valid age have been confirmed,
 * and unlocked again only by confirm or init.
 */
public class UserDetailsFragment extends PagerFragment {

	private LockChangeListener lockChangeListener;
	private ResultChangeListener resultChangeListener;
	
	/**
	 * Both start at 0. 0 fails validAge only if MIN_AGE is above 0, and it always fails
	 * validGender, so the page starts locked.
	 */
	private Integer userAge = 0;
	private Integer userGender = 0;
	private Bundle b;
	
	private EditText age;
	private Spinner gender;
	private Button confirm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		b = getArguments();
		setUserVisibleHint(false);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_details, container, false);
		age = vg.findViewById(R.id.et_age);
		gender = vg.findViewById(R.id.spinner_gender);
		confirm = vg.findViewById(R.id.button_confirm);
		
		//Listen to changes in the EditText for Age
		age.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// Any edit that differs from the last confirmed age locks swiping, so a changed
				// value must be confirmed again before leaving the page.
				if(!s.toString().equals(userAge.toString())){
					lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*We could put something here, isn't needed though*/}
			public void onTextChanged(CharSequence s, int start, int before, int count) {/*We could put something here, isn't needed though*/}
		});
		
		//Listen to changes in the Spinner for Gender
		gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> adapter, View v, int selectedIndex, long id) {
				// Spinner position 0 matches the initial userGender, so the first selection at
				// layout locks nothing. Any other change locks until confirm.
				if(selectedIndex!=userGender){
					lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {/*We could put something here, isn't needed though*/}
		});
		
		//Listen to clicks on the confirm button.	
		confirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An empty or non-numeric entry counts as no age, so validAge refuses it.
				try{
					userAge = Integer.valueOf(age.getText().toString());
				}catch(Exception e){
					userAge = 0;
				}
				userGender = gender.getSelectedItemPosition();
				// Gender is checked first, so at most one warning Toast appears per click.
				if(validGender(true)&&validAge(true)){
					// Results are handed over and swiping unlocked before swipeNext moves on.
					resultChangeListener.setAgeValue(userAge);
					resultChangeListener.setGenderValue(userGender);
					lockChangeListener.setSwipeable(LockChangeListener.SWYPE_BOTH);
					lockChangeListener.swipeNext();
					View view = getActivity().getCurrentFocus();
					if (view != null) {  
					    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}else{
					// Any failed confirm relocks the page even if it was open before.
					lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
				}
			}
		});
		return vg;
	}
	
	public void onAttach (Context context){
		super.onAttach(context);
		// A fragment restored by the system is made through the no-argument constructor.
		lockChangeListener = (LockChangeListener) context;
		resultChangeListener = (ResultChangeListener) context;
	}
	
	private boolean validAge(boolean showWarning){
		if(userAge >= AppConstants.MIN_AGE){
			return true;
		}else{
			if(showWarning){
				Toast.makeText(getActivity(), getString(R.string.age_restriction1)+" "+AppConstants.MIN_AGE+getString(R.string.age_restriction2), Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	private boolean validGender(boolean showWarning){
		// Position 0 counts as no choice. Only an index above 0 is a valid gender.
		if(userGender>0){
			return true;
		}else{
			if(showWarning){
				Toast.makeText(getActivity(), getString(R.string.choosegender), Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
	
	/**
	 * Re-checks the stored values without Toasts and sets the lock to match.
	 */
	public void init(){
		getActivity().setTitle(getActivity().getString(R.string.details_title));
		if(validGender(false)&&validAge(false)){
			lockChangeListener.setSwipeable(LockChangeListener.SWYPE_BOTH);
		}else{
			lockChangeListener.setSwipeable(LockChangeListener.SWYPE_NONE);
		}
	}
	
	/**
	 * The activity serves as both listeners. They are set on the instance directly, and again in
	 * onAttach.
	 */
	public static UserDetailsFragment newInstance(MessageCollectionActivity mca){
		UserDetailsFragment instance = new UserDetailsFragment();
		instance.lockChangeListener = mca;
		instance.resultChangeListener = mca;
		instance.setArguments(new Bundle());
		return instance;
	}
}
