package com.vellerex.italk.gui.fragments;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.models.AddHockGroupExpirationTime;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.pelberen.sdk.models.AddHockGroupCreationErrorType;
import com.pelberen.sdk.models.AddHockGroupCreationResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment
public class CreateAddHokGroupFragment extends BaseFragment
		implements
			AddContactsFragment.AddContactsFragmentListener,
			TextWatcher,
			AdapterView.OnItemSelectedListener,
			ContactActionsListener {

	public static final String TAG = CreateAddHokGroupFragment.class.getName();
	/**
	 * Inject
	 */
	@Bean
	AddressBookManager addressBookManager;

	@Bean
	ApplicationDataManager applicationDataManager;

	@ViewById
	Button buttonCreate;

	@ViewById
	Button buttonCancel;

	@ViewById
	ImageView imageViewRemoveMode;

	@ViewById
	ImageView imageViewAddContacts;

	@ViewById
	ImageView imageViewCloseRemoveMode;

	@ViewById
	EditText editTextGroupName;

	@ViewById
	EditText editTextGroupDescription;

	@ViewById
	ImageView imageViewBack;

	AddHockGroupExpirationTime addHockGroupExpirationTime = AddHockGroupExpirationTime.hours_12;

	@ViewById
	Spinner spinnerExpiredTime;

	@ViewById
	TextView textViewMembers;

	@FragmentArg
	String groupName;

	@FragmentArg
	String description;

	@FragmentArg
	String[] groupContacts;

	//contacts
	ArrayList<String> groupContactsArrayList;
	ContactsListFragment contactsListFragment = null;
	CreateAddHokGroupFragmentListener createAddHokGroupFragmentListener;
	boolean showMyUser = true;

	@AfterViews
	public void afterViews() {
		// The array is copied into an ArrayList because the list from Arrays.asList cannot grow or
		// shrink, and contacts are later added and removed. groupContacts must be non-null here.
		// The list has to exist before the contacts fragment is built from it.
		groupContactsArrayList = new ArrayList<String>(Arrays.asList(groupContacts));
		initSpinnerExpiredTimeValues();
		initContactsGroupFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(view -> cancelAddHockGroup());
		}

		if (buttonCreate != null) {
			buttonCreate.setOnClickListener(view -> createAddHockGroup());
		}

		if (imageViewRemoveMode != null) {
			imageViewRemoveMode.setOnClickListener(view -> removeContactMode(true));
		}

		if (imageViewCloseRemoveMode != null) {
			imageViewCloseRemoveMode.setOnClickListener(view -> removeContactMode(false));
		}
		if (imageViewAddContacts != null) {
			imageViewAddContacts.setOnClickListener(view -> openFragmentToAddContact());
		}

		if (imageViewBack != null) {
			imageViewBack.setOnClickListener(view -> cancelAddHockGroup());
		}

		if (spinnerExpiredTime != null) {
			spinnerExpiredTime.setOnItemSelectedListener(this);
		}

		if (editTextGroupName != null) {
			if (!TextUtils.isEmpty(groupName)) {
				// The saved name is restored before the watcher is attached, so restoring it does
				// not echo back to the listener as an edit.
				editTextGroupName.setText(groupName);
			}
			// Watchers are added on every resume and removed in onPause, which keeps only one
			// registration active at a time.
			editTextGroupName.addTextChangedListener(this);
		}

		if (editTextGroupDescription != null) {
			if (!TextUtils.isEmpty(description)) {
				editTextGroupDescription.setText(description);
			}
			editTextGroupDescription.addTextChangedListener(this);
		}

		refreshCreateButtonState();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(null);
		}

		if (buttonCreate != null) {
			buttonCreate.setOnClickListener(null);
		}

		if (imageViewRemoveMode != null) {
			imageViewRemoveMode.setOnClickListener(null);
		}
		if (imageViewCloseRemoveMode != null) {
			imageViewCloseRemoveMode.setOnClickListener(null);
		}
		if (imageViewAddContacts != null) {
			imageViewAddContacts.setOnClickListener(null);
		}
		if (imageViewBack != null) {
			imageViewBack.setOnClickListener(null);
		}
		if (editTextGroupName != null) {
			editTextGroupName.removeTextChangedListener(this);
		}
		if (editTextGroupDescription != null) {
			editTextGroupDescription.removeTextChangedListener(this);
		}
		if (spinnerExpiredTime != null) {
			spinnerExpiredTime.setOnItemSelectedListener(null);
		}
	}

	private void removeContactMode(boolean visible) {
		if (visible) {
			imageViewCloseRemoveMode.setVisibility(View.VISIBLE);
			imageViewRemoveMode.setVisibility(View.GONE);
			// contactsListFragment is set in afterViews, so this must not run before the views are
			// ready.
			contactsListFragment.changeViewMode(ContactsListFragment.ViewMode.remove);
		} else {
			imageViewCloseRemoveMode.setVisibility(View.GONE);
			imageViewRemoveMode.setVisibility(View.VISIBLE);
			contactsListFragment.changeViewMode(ContactsListFragment.ViewMode.regular);
		}
	}

	private void openFragmentToAddContact() {
		//get current members
		List<String> groupMembers = contactsListFragment.getContacts();
		// Current members are excluded so the picker only offers contacts not already in the
		// group.
		String[] membersToBeExcluded = groupMembers.toArray(new String[] {});

		AddContactsFragment contactsFragment = AddContactsFragment_.builder().ignoreContacts(membersToBeExcluded).build();
		contactsFragment.setAddContactsFragmentInterface(this);
		setContentFragment(contactsFragment, AddContactsFragment.TAG, false);
	}

	private void cancelAddHockGroup() {
		// The screen is popped first and only then is the listener told about the cancel.
		getActivity().onBackPressed();
		if (createAddHokGroupFragmentListener != null) {
			createAddHokGroupFragmentListener.onCancelAddHockGroup();
		}
	}

	/**
	 * The contact fragment is the same list of the group members fragment.
	 * The difference is that it displays the list of contacts in the addHock group.
	 */
	private void initContactsGroupFragment() {

		this.contactsListFragment = ContactsListFragment_.builder().fixedContacts(groupContactsArrayList.toArray(new String[] {}))
				.viewMode(ContactsListFragment.ViewMode.unselected)
				.showMyUser(showMyUser)
				.build();
		contactsListFragment.setContactActionsListener(this);

		FragmentManager fm = getChildFragmentManager();
		if (fm == null) {
			return;
		}
		// commitNow attaches the list fragment at once, so contactsListFragment is ready before
		// onResume refreshes the create button.
		fm.beginTransaction()
				.replace(R.id.contactsFragmentPlaceHolder, contactsListFragment).commitNow();
	}

	private void initSpinnerExpiredTimeValues() {

		if (spinnerExpiredTime == null) {
			return;
		}

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
				R.array.expired_time_array,
				android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.group_expirent_spinner_item);
		// Apply the adapter to the spinner
		spinnerExpiredTime.setAdapter(adapter);
		// Only the initial selection comes from this field. Later choices are read from the
		// spinner itself when the group is created.
		spinnerExpiredTime.setSelection(addHockGroupExpirationTime.get());
	}

	private int getExpiredHoursFromSpinner() {
		int selectedId = (int)spinnerExpiredTime.getSelectedItemId();
		//convert to hours
		return AddHockGroupExpirationTime.values()[selectedId].getHours();
	}

	/**
	 * Refresh the group create button due to change in the conditions:
	 * 1. edit name field
	 * 2. edit description field
	 * 3. add user
	 * 4. remove user
	 */
	private void refreshCreateButtonState() {

		if (buttonCreate == null) {
			return;
		}

		//no contacts list yet
		if (contactsListFragment == null) {
			buttonCreate.setEnabled(false);
			return;
		}

		//no group name
		if (editTextGroupName == null || editTextGroupName.getText().toString() == null ||
				TextUtils.isEmpty(editTextGroupName.getText().toString().trim())) {
			buttonCreate.setEnabled(false);
			return;
		}

		//no contacts
		if (groupContactsArrayList == null || groupContactsArrayList.size() == 0) {
			buttonCreate.setEnabled(false);
			return;
		}

		//only the owner
		if (groupContactsArrayList.size() == 1) {
			// The group cannot be created when the sole member is the current user. Any other
			// single member still enables the button here, although creation then rejects one
			// member.
			boolean isOwnerOnly = TextUtils.equals(groupContactsArrayList.get(0), applicationDataManager.getMyUserId());
			buttonCreate.setEnabled(!isOwnerOnly);
			return;
		}

		//regular check
		buttonCreate.setEnabled(true);
	}

	protected void createAddHockGroup() {
		if (editTextGroupName == null || editTextGroupDescription == null || contactsListFragment == null) {
			return;
		}

		// The name is trimmed but the description is sent exactly as typed.
		String groupName = editTextGroupName.getText() != null ? editTextGroupName.getText().toString().trim() : "";
		String groupDescription = editTextGroupDescription.getText() != null ? editTextGroupDescription.getText().toString() : "";
		// Members come from the list fragment, not groupContactsArrayList, so they can include the
		// current user when it is shown.
		List<String> members = contactsListFragment.getContacts();

		// show error if the group has only one member
		if (members != null && members.size() == 1) {
			displayError(AddHockGroupCreationErrorType.onlyOneContactSelected, groupName);
			return;
		}

		int groupExpiredTimeInHours = getExpiredHoursFromSpinner();

		AddHockGroupCreationResponse createAddHockGroupResponse = addressBookManager.createAddHockGroup(groupName,
				groupDescription, groupExpiredTimeInHours, members);

		// A null response is treated as a failure: a toast is shown and the screen is closed.
		if (createAddHockGroupResponse == null) {
			showCreateAddHockGroupFailed();
		}
		else {
			if (createAddHockGroupResponse.getResult()) {
				openNewAddHockGroup(createAddHockGroupResponse.getGroupId());
			}
			else {
				// The error is shown only while the fragment is still attached, because it needs
				// resources and a dialog.
				if (isAdded())
					displayError(createAddHockGroupResponse.getErrorType(), groupName);
			}
		}
	}

	protected void showCreateAddHockGroupFailed() {
		Toast.makeText(getContext(), R.string.create_group_failed, Toast.LENGTH_LONG).show();
		Objects.requireNonNull(getActivity()).onBackPressed();
	}

	protected void displayError(AddHockGroupCreationErrorType errorType, String groupName) {
		if (getContext() == null) {
			return;
		}
		String error = "";
		TextView errorView = null;

		// Only these three error types produce a message. Any other type leaves errorView null, so
		// nothing is shown.
		switch (errorType) {
			case groupAlreadyExist:
				error = String.format(getResources().getString(R.string.group_name_already_exists), groupName);
				errorView = editTextGroupName;
				break;
			case userForbidden:
				error = getResources().getString(R.string.user_forbidden_to_create_addhock_group);
				errorView = editTextGroupName;
				break;
			case onlyOneContactSelected:
				error = getResources().getString(R.string.error_only_one_contact_selected);
				errorView = textViewMembers;
				break;
		}

		if (errorView == null) {
			return;
		}

		errorView.setError(error);
		new AlertDialog.Builder(getActivity()).setMessage(error)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	protected void openNewAddHockGroup(String groupId) {
		if (createAddHokGroupFragmentListener != null) {
			createAddHokGroupFragmentListener.onCreateAddHockGroup(groupId);
		}
	}

	public void updateAddHockGroupFragmentContacts(String[] contacts) {
		// The contact list is replaced as a whole, and contacts must be non-null.
		groupContacts = contacts;
		groupContactsArrayList = new ArrayList<String>(Arrays.asList(groupContacts));
		if (contactsListFragment != null) {
			contactsListFragment.updateSourceContacts(contacts);
		}
		refreshCreateButtonState();
	}

	public void setCreateAddHokGroupFragmentListener(CreateAddHokGroupFragmentListener createAddHokGroupFragmentListener) {
		this.createAddHokGroupFragmentListener = createAddHokGroupFragmentListener;
	}

	/**
	 *  called to notify you that somewhere within s, the text between start and start + count has been replaced with new text with a length of after.
	 * This callback will generally be called from a user edit action,
	 * however, if the same CharSequence instance is attached to two or more views and one of those views causes a change to the underlying CharSequence,
	 * all of the other attached views will also receive this callback if they implement this interface and OnAttachStateChangeListener.
	 * @param content text
	 * @param start start char
	 * @param before length of the replaced text
	 * @param count length of the new text
	 */
	@Override
	public void onTextChanged(CharSequence content, int start, int before, int count) {
		// One watcher serves both fields, so the changed field is found by comparing its text's
		// hash code with the content passed in. Only a name change refreshes the create button,
		// since the description plays no part in it.
		if (editTextGroupName != null && editTextGroupName.getText().hashCode() == content.hashCode()) {
			refreshCreateButtonState();
			groupName = content.toString();
			if (createAddHokGroupFragmentListener != null) {
				createAddHokGroupFragmentListener.editAddHockGroupDisplayName(content.toString());
			}
		}
		else if (editTextGroupDescription != null && editTextGroupDescription.getText().hashCode() == content.hashCode()) {
			description = content.toString();
			if (createAddHokGroupFragmentListener != null) {
				createAddHokGroupFragmentListener.editAddHockGroupDescription(content.toString());
			}
		}
	}

	@Override
	public void addContacts(List<String> contacts) {
		// Nothing is de-duplicated here. Existing members were passed as ignoreContacts when the
		// picker opened.
		for (String contactId : contacts) {
			if (TextUtils.equals(applicationDataManager.getMyUserId(), contactId)) {
				//do not add myuser to groupcontact list. it should be on the showMyUser.
				showMyUser = true;
				continue;
			}
			groupContactsArrayList.add(contactId);
		}
		groupContacts = groupContactsArrayList.toArray(new String[] {});
		if (createAddHokGroupFragmentListener != null) {
			createAddHokGroupFragmentListener.editAddHockGroupContacts(groupContacts);
		}
	}

	@Override
	public void onContactClick(UiContactModel contact) {
		//nothing to do on contact click
	}

	@Override
	public void onContactLongClick(UiContactModel contact, View view) {
		//nothing to do on contact long click
	}

	@Override
	public void onContactChecked(UiContactModel contact, boolean isChecked) {
		//nothing to do in checked
	}

	@Override
	public void onContactRemoved(UiContactModel contact) {
		if (contact == null) {
			//shouldnt be called
			return;
		}
		// Only the first matching id is removed.
		groupContactsArrayList.remove(contact.getId());
		groupContacts = groupContactsArrayList.toArray(new String[] {});

		// The button state is refreshed before the list fragment redraws from the new array.
		refreshCreateButtonState();
		contactsListFragment.updateSourceContacts(groupContacts);
		if (createAddHokGroupFragmentListener != null) {
			createAddHokGroupFragmentListener.editAddHockGroupContacts(groupContacts);
		}
	}

	@Override
	public boolean canRemoveMyUser() {
		// The current user can never be removed from a group being created.
		return false;
	}

	@Override
	public void onRemoveMyUser() {
		showMyUser = false;
	}

	@Override
	public void onContactPttClick(UiContactModel contact) {
		//nothing to do in ptt click
	}

	@Override
	public void onContactLocationClick(UiContactModel contact) {
		//nothing to do in location click

	}

	@Subscribe
	public void onEvent(UIConnectivityChangedEvent event) {
	}

	/**
	 * This method will be invoked when an item in the given view has been selected. This callback is invoked only when the newly selected position is different from the previously selected position or if there was no selected item.
	 * Implementers can call getItemAtPosition(position) if they need to access the data associated with the selected item.
	 * @param parent The AdapterView where the selection happened
	 * @param view The view within the AdapterView that was clicked
	 * @param position The position of the view in the adapter
	 * @param id The row id of the item that is selected
	 *
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// Only the position is forwarded. The hours are read from the spinner again at creation
		// time.
		if (createAddHokGroupFragmentListener != null) {
			createAddHokGroupFragmentListener.editSpinnerExpiredTime(position);
		}
	}

	/**
	 *  Callback method to be invoked when the selection disappears from this view. The selection can disappear for instance when touch is activated or when the adapter becomes empty.
	 * @param parent The AdapterView that now contains no selected item.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * This method is called to notify you that, within s, the text between start and start + count is about to be replaced with new text with length after.
	 * @param s text
	 * @param start start pos
	 * @param count length of the text about to be replaced
	 * @param after length of the new text
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * This listener receives every edit, so the host can restore the name, description, contacts
	 * and expiry position when it rebuilds this fragment.
	 */
	public interface CreateAddHokGroupFragmentListener {
		void onCreateAddHockGroup(String groupId);
		void onCancelAddHockGroup();
		void editAddHockGroupContacts(String[] contacts);
		void editAddHockGroupDescription(String content);
		void editAddHockGroupDisplayName(String content);
		void editSpinnerExpiredTime(int position);
	}
}
