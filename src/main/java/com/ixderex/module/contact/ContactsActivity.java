/*
 * Shows the address book as a searchable list indexed by letter. loadContacts fetches a department
 * tree in the background, and searchGroup flattens it into userInfoList. Each user then becomes a
 * SortModel with an index letter and pinyin tokens, and the sorted list replaces mAllContactsList
 * and reaches the adapter on success. Typing filters that list through search, the side bar jumps
 * to a letter's first row, and tapping a row opens ContactDetailActivity with that row's UserInfo.
 */
package com.ixderex.module.contact;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixderex.BaseActivity;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.util.NetUtil;
import com.ixderex.global.MyBaseTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsActivity extends BaseActivity
{

	/**
	 * Volatile because the background task swaps in a new list that the UI thread's search and
	 * adapter calls read afterwards.
	 */
	private volatile List<SortModel> mAllContactsList;
	private SideBar sideBar;
	private TextView dialog;
	private ContactsSortAdapter adapter;
	ImageView ivClearText;
	EditText etSearch;
	ListView mListView;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	List<UserInfo> userInfoList = new ArrayList<UserInfo>();

	@Override
	protected void setDefaultContentView() {
		setContentView(R.layout.layout_contacts);
		setSwipeBackEnable(false);
		addBackBtnListener(getBaseLeftImageView());	
		getBaseTextView().setText("通讯录");
		init();
	}

	/**
	 * Matches runs of CJK ideographs from U+4E00 to U+9FA5. parseSortKey splits on these runs, and
	 * parseSortKeyLollipop uses it to test whether a whole name consists only of them.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";

	private void init()
	{
		// Views and the adapter must exist before listeners reference them and before the loaded
		// list is handed to the adapter.
		initView();
		initListener();
		loadContacts();
	}

	private void initListener() {
		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String key = etSearch.getText().toString();
				// Clearing the text hides the clear button and restores the full list; any other
				// key shows the filtered list, and the list scrolls to the top either way.
				if ("".equals(key)) {
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}
				if (key.length() > 0) {
					List<SortModel> filteredList = search(key);
					adapter.updateListView(filteredList);
				} else {
					adapter.updateListView(mAllContactsList);
				}
				mListView.setSelection(0);
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no row carries that letter, so the list stays where it
				// is.
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter stores a ViewHolder as each row's tag, and its userInfo is the
				// parcel ContactDetailActivity reads under "userInfo".
				ContactsSortAdapter.ViewHolder holder = (ContactsSortAdapter.ViewHolder) view.getTag();
				startActivity(new Intent(ContactsActivity.this, 
						ContactDetailActivity.class).putExtra("userInfo", 
								holder.userInfo));
			}
		});
	}

	private void initView()
	{
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.tvDialog);
		sideBar.setTextView(dialog);

		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);
		mListView = (ListView) findViewById(R.id.lv_contacts);

		characterParser = CharacterParser.getInstance();
		

		mAllContactsList = new ArrayList<SortModel>();
		pinyinComparator = new PinyinComparator();
		Collections.sort(mAllContactsList, pinyinComparator);
		adapter = new ContactsSortAdapter(this, mAllContactsList);
		mListView.setAdapter(adapter);
	}

	/**
	 * Walks depth first, adding a group's own users before its subgroups' users. Each user's dept
	 * is overwritten with the name of the group that directly holds it, and userInfoList is only
	 * ever appended to.
	 */
	private void searchGroup(GroupInfo info) {

		if (info.users != null) {
			for (UserInfo user : info.users) {
				user.dept = info.departName;
				userInfoList.add(user);
			}
		}
		if (info.group != null && info.group.size() > 0) {
			for (GroupInfo i : info.group) {
				searchGroup(i);
			}
		}

	}

	private void loadContacts() {
		new MyBaseTask<String, Integer, String>(this) {
			@Override
			protected String doInBackground(String... arg0) {
				try {
					String str = NetUtil.executeHttpGet(baseURL
							+ "/AuthenticationServer/depart/1?subDeparts=true&returnTree=true&returnUser=true&"
							+ NetUtil.getToken());
					GroupInfo groupInfo = new Gson().fromJson(str, GroupInfo.class);

					searchGroup(groupInfo);
					BaseClassUtil.logd(this, "总计联系人数目：" + userInfoList.size());
					// The returned text doubles as the status: onSuccess toasts any non-empty
					// string as an error, while an empty string means the new list is ready.
					if (userInfoList.size() == 0) {
						return "没有取到服务器端的通讯录人员列表";
					}
					// A fresh list is built off the UI thread and shown to the search only when
					// sorted, and onSuccess hands it to the adapter.
					List<SortModel> list = new ArrayList<SortModel>();
					for (UserInfo e : userInfoList) {
						String displayName = e.cname;
						String number = e.mobileNo;
						// Users without a mobile number get "-", so search's null check on number
						// does not drop them.
						if (TextUtils.isEmpty(number)) {
							number = "-";
						}
					 
						SortModel sortModel = new SortModel(displayName, number, displayName);
						String sortLetter = getSortLetterBySortKey(displayName);
						// A null or "#" letter from the name's first character falls back to the
						// first letter of the whole name's spelling.
						if (sortLetter == null ||sortLetter.equalsIgnoreCase("#")) {
							sortLetter = getSortLetter(displayName);
						}
						sortModel.sortLetters = sortLetter;
						// Below Lollipop the name is split around its Chinese runs; from Lollipop
						// on, it is split per character or per capitalised word.
						if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
							sortModel.sortToken = parseSortKey(displayName);
						} else {
							sortModel.sortToken = parseSortKeyLollipop(displayName);
						}
						sortModel.userInfo = e;
						list.add(sortModel);
					}
					Collections.sort(list, pinyinComparator);
					mAllContactsList = list;

				} catch (Exception e) {
					e.printStackTrace();
					return e.getMessage() != null ? e.getMessage() : e.toString();
				}
				return "";
			}

			protected void onSuccess(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					} else {
						adapter.updateListView(mAllContactsList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.myExecute( new String[] {});
	}

	/**
	 * Returns the upper-cased first letter of the name's spelling, or "#" when the name is empty
	 * or the spelling does not start with A to Z.
	 */
	private String getSortLetter(String displayName) {
		String letter = "#";
		if (TextUtils.isEmpty(displayName)) {
			return letter;
		}
		String pinyin = characterParser.getSpelling(displayName);
		String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}

	/**
	 * Returns null for a null or blank key so the caller falls back. A leading Latin letter is
	 * used directly, so "alice" gives "A". Below Lollipop a leading ideograph is resolved through
	 * getSortLetter; anything else stays "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null) {
			return null;
		}
		if ("".equals(sortKey.trim())) {
			return null;
		}

		String letter = "#";
		sortKey = sortKey.trim();
		String firstChar = sortKey.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (firstChar.matches("[A-Z]")) {
			letter = firstChar.toUpperCase(Locale.CHINESE);
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				boolean result = firstChar.matches("^[\u4E00-\u9FFF]+$");
				if (result == true) {
					letter = getSortLetter(firstChar.toUpperCase(Locale.CHINESE));
				}
			}
		}
		return letter;

	}

	/**
	 * 按号码、姓名或拼音过滤联系人
	 */

	private List<SortModel> search(String key) {
		List<SortModel> filterList = new ArrayList<SortModel>();

		// A key starting with a digit, "/" or "+" counts as a number: hyphens and whitespace are
		// removed, so "138-0013 8" becomes "13800138", which is compared with simpleNumber while
		// the raw key is still matched against the name.
		if (key.matches("^([0-9]|[/+]).*")) {
			String number = key.replaceAll("\\-|\\s", "");
			for (SortModel contact : mAllContactsList) {
				if (contact.number != null && contact.name != null) { 
					if (contact.simpleNumber.contains(number) || 
							contact.name.contains(key)) {
						if(!filterList.contains(contact)) {
							filterList.add(contact);
						}	
					}	 
				}
			}
		} else {
			// Any other key matches, ignoring case, against the name, the sort key without spaces,
			// the initials or the full spelling; the contains check adds each contact only once.
			for (SortModel contact : mAllContactsList) {
				if (contact.number != null && contact.name != null) {
					boolean isNameMatch = contact.name.toLowerCase(Locale.CHINESE).contains(
							key.toLowerCase(Locale.CHINESE));
					boolean isSortKeyMatch = contact.sortKey.toLowerCase(
							Locale.CHINESE).replace(" ", "")
							.contains(key.toLowerCase(Locale.CHINESE));

					boolean isSimpleSpellMatch = contact.sortToken.simpleSpell
							.toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE));
					boolean isWholeSpellMatch = contact.sortToken.wholeSpell
							.toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE));

					if (isNameMatch || isSortKeyMatch || isSimpleSpellMatch
							|| isWholeSpellMatch) {
						if(!filterList.contains(contact)) {
							filterList.add(contact);
						}
					}
				}
			}
		}

		return filterList;
	}

	/**
	 * Removes spaces, then keeps the pieces between Chinese runs, appending each piece's first
	 * character to simpleSpell and the whole piece to wholeSpell. For example, "Li 明 Ming" becomes
	 * "Li明Ming", which splits into "Li" and "Ming" and appends "LM" and "LiMing".
	 */
	public SortToken parseSortKey(String sortKey)
	{
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0)
		{
			sortKey = sortKey.replace(" ", "");
			String[] parts = sortKey.split(chReg);
			for (String str : parts)
			{
				if (str.length() > 0)
				{
					token.simpleSpell += str.charAt(0);
					token.wholeSpell += str;
				}
			}
		}
		return token;
	}

	/**
	 * A name made only of Chinese characters splits into single characters; any other name splits
	 * before each capital letter and at whitespace. Empty pieces are skipped. Each remaining piece
	 * appends its first character's index letter to simpleSpell and its spelling to wholeSpell, so
	 * "王明" adds one letter and one spelling per character.
	 */
	public SortToken parseSortKeyLollipop(String sortKey)
	{
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0)
		{
			String[] parts = sortKey.split(sortKey.matches(chReg) ? "" : "(?=[A-Z])|\\s");
			for (String str : parts)
			{
				if (str.length() > 0)
				{
					token.simpleSpell += getSortLetter(String.valueOf(str.charAt(0)));
					token.wholeSpell += characterParser.getSpelling(str);
				}
			}
		}
		return token;
	}
}
