/*
 * Lets the user pick a school from a pinyin-sorted list, or drill into areas, and then hands the
 * choice to login. onCreate starts a thread that runs loadSchoolsLocal, which reads the SQLite
 * DAOs or falls back to lists held by UpdateSchoolManager, stores the result in totalSchoolList
 * and posts it to handler. On the main thread, handler fills schoolList, the adapter and the
 * letter bar. Typing, speech and editor actions all go to doSearch, which filters a copy of
 * totalSchoolList through the same refreshSchoolList path. Login or nested-screen results with OK
 * are passed upward before this screen finishes.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.PinYinUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SchoolLettersLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends DefaultActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher,
        PullToRefreshListView.OnRefreshListener {
    private final String TAG = SelectSchoolActivity.class.getSimpleName();
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_SCHOOL = 1;

    /**
     * Intent extras read by this screen; the city and area ids default to -2 when absent, which
     * loadSchoolsLocal treats as not passed.
     */
    public static final String KEY_AREA_ID = "areaId";
    public static final String KEY_CITY_ID = "cityId";
    public static final String KEY_CITY_NAME = "cityName";
    public static final String KEY_IS_HIDE_LETTER_BAR = "hideRightLetterBar";
    public static final String KEY_IS_FROM_SELECTSCHOOLACTIVITY = "isFromSelectSchoolActivity";
    protected GestureDetector gestureDetector;
    public boolean isLoadingSchools;

    /**
     * The list currently shown; refreshSchoolList replaces its contents after each load or search.
     */
    private List<NamedInfo> schoolList;
    /**
     * Unfiltered result of the last loadSchoolsLocal call. It is written on the loader thread and
     * read by doSearch on the main thread, so both sides lock on this list.
     */
    private ArrayList<NamedInfo> totalSchoolList = new ArrayList<NamedInfo>();

    private SchoolAdapter adapter;
    private View btnDone;
    private Button btnBack;
    private ImageView btnDel;
    private EditText etSearch;
    private TextView tvTitle;
    private PullToRefreshListView lvSchools;
    private View pbWait;
    private Thread loadThread;
    /**
     * Created during construction on the main thread, so its messages are handled there; message 0
     * carries the list built by loadThread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Skips UI work when the load finishes after onDestroy has run.
                    if (!isDestroyed) {
                        @SuppressWarnings("unchecked")
                        List<NamedInfo> tmpAreaOrSchools = (List<NamedInfo>) msg.obj;
                        refreshSchoolList(tmpAreaOrSchools);
                        pbWait.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };
    private View searchBar;
    private ImageView ivSpeech;
    private static final int SPEECH_ACTIVITY_REQUEST = 3;
    private SchoolLettersLinearLayout llLetters;
    private static final int REQUEST_CODE_SUB_SELECT_SCHOOL = 2;
    private static final int REQUEST_CODE_LOGIN = 0;
    public static final String KEY_IS_CUSTOMIZATION = "isCustomization";
    public static final String EXTRA_FOR_SEARCH = "forSearch";
    private boolean isDestroyed = false;
    /**
     * True while no online load is running; onRefresh starts a new one only when this is true, so
     * repeated pulls do not stack requests.
     */
    private boolean isLoadingOnLineFinished = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before initViews wires listeners to them and before the loader's
        // message can reach handler.
        setContentView();
        injectViews();
        initViews();

        // Database reads run off the main thread; the result comes back through handler message 0.
        loadThread = new Thread() {
            @Override
            public void run() {
                List<NamedInfo> tmpAreaOrSchools = loadSchoolsLocal();
                handler.obtainMessage(0, tmpAreaOrSchools).sendToTarget();
            }
        };
        loadThread.start();

        // Search mode shows the search bar and runs an empty search at once, which shows whatever
        // totalSchoolList holds at that moment; an empty keyword matches every entry.
        if (getIntent().getBooleanExtra(EXTRA_FOR_SEARCH, false)) {
            searchBar.setVisibility(View.VISIBLE);
            doSearch(null);
            tvTitle.setText("搜索院校");
        }

        setGestrueListener();
        // Touching a letter on the bar scrolls to the first entry that starts with it.
        llLetters.setScrollListener(new SchoolLettersLinearLayout.ScrollListener() {
            @Override
            public void scroll2Char(char ch) {
                scrollSchoolList2Char(ch);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    protected void setContentView() {
        setContentView(R.layout.select_school);
    }

    private void initViews() {
        schoolList = new ArrayList<NamedInfo>();
        adapter = new SchoolAdapter(this, schoolList);
        // The pull-to-refresh header and its listener are added only in customization mode, so
        // onRefresh can fire only there.
        if (isFromCustomization()) {
            lvSchools.addRefreshHeaderView();
            lvSchools.setOnRefreshListener(this);
        }
        lvSchools.setAdapter(adapter);
        lvSchools.setOnItemClickListener(this);
        btnDel.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        ivSpeech.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
    }

    private boolean isFromCustomization() {
        return getIntent().getBooleanExtra(KEY_IS_CUSTOMIZATION, false);
    }

    protected void setGestrueListener() {
        // Right flings are overridden to do nothing, so that gesture has no effect on this screen.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            @Override
            public void onFling2RightDetected() {
                // do nothing
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // The detector only observes; every event still goes through normal dispatch, whatever it
        // detected.
        return super.dispatchTouchEvent(ev);
    }

    private void injectViews() {
        searchBar = findViewById(R.id.searchBar);
        ivSpeech = (ImageView) findViewById(R.id.ivSpeech);
        btnDone = findViewById(R.id.btnDone);
        btnBack = (Button) findViewById(R.id.btnBack);
        // Customization mode offers Done instead of Back; both buttons end in finishWithAnim.
        if (isFromCustomization()) {
            btnBack.setVisibility(View.GONE);
            btnDone.setVisibility(View.VISIBLE);
        } else {
            btnDone.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        }

        btnBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title is the caller's city or area name; search mode later replaces it.
        String title = getIntent().getStringExtra(KEY_CITY_NAME);
        tvTitle.setText(title);
        etSearch = (EditText) findViewById(R.id.etKeyword);
        btnDel = (ImageView) findViewById(R.id.ivDelete);
        lvSchools = (PullToRefreshListView) findViewById(R.id.lvSchool);
        pbWait = findViewById(R.id.pbWait);
        llLetters = (SchoolLettersLinearLayout) findViewById(R.id.llLetters);

        // The letter bar stays visible unless the caller asks to hide it.
        if (getIntent().getBooleanExtra(KEY_IS_HIDE_LETTER_BAR, false)) {
            llLetters.setVisibility(View.GONE);
        }
    }

    /**
     * Scans in list order and stops at the first match, so on a pinyin-sorted list it lands at the
     * start of that letter's group. Schools use their stored pinyin and areas the head letters of
     * their name, and the match against ch is case-sensitive. The header count is added because a
     * refresh header, when present, takes the first list positions.
     */
    private void scrollSchoolList2Char(char ch) {
        for (int i = 0; i < adapter.getSchoolList().size(); i++) {
            NamedInfo nameInfo = adapter.getSchoolList().get(i);
            String pinyin = null;
            if (nameInfo instanceof SchoolInfo) {
                SchoolInfo info = (SchoolInfo) nameInfo;
                pinyin = info.getPinyin();
            } else if (nameInfo instanceof AreaInfo) {
                pinyin = PinYinUtil.getPinYinHeadChar(nameInfo.getName());
            }
            // A null or empty pinyin never matches.
            if (!StringUtil.isEmpty(pinyin) && ch == pinyin.charAt(0)) {
                lvSchools.setSelection(lvSchools.getHeaderViewsCount() + i);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivSpeech)) {
            Intent intent = new Intent(this, SpeechActivity.class);

            startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
        } else if (v.equals(btnDel)) {
            etSearch.setText("");
            hideSoftInputMethod(v);
        } else if (v.equals(btnBack)) {
            finishWithAnim();
        } else if (v.equals(btnDone)) {
            finishWithAnim();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnim();
    }

    /**
     * Rebuilds from the full list on every call, so both narrowing and widening the keyword work.
     * An empty or null keyword matches everything because contains("") is true. Name matching is
     * case-sensitive, while full pinyin and head-letter pinyin are compared in lower case, so "BJ"
     * and "bj" select the same entries.
     */
    private void doSearch(String kw) {
        schoolList.clear();
        if (kw == null) {
            kw = "";
        }
        // Locked because loadThread may be replacing totalSchoolList at the same moment.
        synchronized (totalSchoolList) {
            schoolList.addAll(totalSchoolList);
        }
        List<NamedInfo> tempSchoolList = new ArrayList<NamedInfo>();
        for (NamedInfo namedInfo : schoolList) {
            if (namedInfo instanceof SchoolInfo) {
                SchoolInfo schoolInfo = (SchoolInfo) namedInfo;
                // Head-letter pinyin is computed once and cached on the school for later searches.
                if (schoolInfo.getSimPin() == null) {
                    schoolInfo.setSimPin(PinYinUtil.getPinYinHeadChar(schoolInfo.getName()));
                }
                boolean show = schoolInfo.getName().contains(kw)
                        || schoolInfo.getPinyin().toLowerCase().contains(kw.toLowerCase())
                        || schoolInfo.getSimPin().toLowerCase().contains(kw.toLowerCase());
                if (show) {
                    tempSchoolList.add(schoolInfo);
                }
            } else if (namedInfo instanceof AreaInfo) {
                AreaInfo areaInfo = (AreaInfo) namedInfo;

                // Areas carry no stored pinyin, so both forms are computed from the name on each
                // search.
                String pinyin = PinYinUtil.getPinYin(areaInfo.getName());
                String simPinyin = PinYinUtil.getPinYinHeadChar(areaInfo.getName());
                boolean show = areaInfo.getName().contains(kw)
                        || pinyin.toLowerCase().contains(kw.toLowerCase())
                        || simPinyin.toLowerCase().contains(kw.toLowerCase());
                if (show) {
                    tempSchoolList.add(namedInfo);
                }
            }

        }
        refreshSchoolList(tempSchoolList);
        // refreshSchoolList has already copied the entries into schoolList, so clearing this
        // temporary list does not empty the display.
        tempSchoolList.clear();
    }

    private void hideSoftInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views such as the refresh header, so it is shifted to an
        // adapter index; clicks on headers or past the end are ignored.
        int index = position - lvSchools.getHeaderViewsCount();

        if (index < 0) {
            return;
        }

        if (index >= adapter.getCount()) {
            return;
        }

        NamedInfo namedInfo = adapter.getSchoolList().get(index);

        if (namedInfo instanceof SchoolInfo) {
            SchoolInfo schoolInfo = (SchoolInfo) namedInfo;
            // The school's area is looked up so LoginActivity receives both objects. The ids are
            // also saved through SaveLoginInfo before starting, and finishWithAnim later reads
            // them back.
            AreaInfo areaInfo = SqliteAreaDao.getInstance(getApplicationContext()).get(
                    schoolInfo.getAreaId());
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("schoolInfo", schoolInfo);
            intent.putExtra("areaInfo", areaInfo);
            intent.putExtra(KEY_IS_FROM_SELECTSCHOOLACTIVITY, true);

            SaveLoginInfo.saveSchoolId(this, schoolInfo.getId());
            SaveLoginInfo.saveAreaId(this, schoolInfo.getAreaId());
            adapter.setSelectedId(schoolInfo.getId());
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
        } else if (namedInfo instanceof AreaInfo) {
            // An area opens another instance of this screen limited to that area. The city id is
            // forwarded, or -2 if this screen had none, and the area name becomes the new title;
            // its OK result is handled in onActivityResult.
            AreaInfo areaInfo = (AreaInfo) namedInfo;
            int areaId = areaInfo.getId();
            Intent intent = new Intent(this, SelectSchoolActivity.class);
            intent.putExtra(KEY_AREA_ID, areaId);
            intent.putExtra(KEY_CITY_ID, getIntent().getIntExtra(KEY_CITY_ID, -2));
            intent.putExtra(KEY_CITY_NAME, areaInfo.getName());
            startActivityForResult(intent, REQUEST_CODE_SUB_SELECT_SCHOOL);

            StatWrapper.onSelectUnit(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these actions searches the current text and hides the keyboard; returning false
        // lets the default editor handling continue.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_GO) {
            String kw = etSearch.getText().toString();
            doSearch(kw);
            hideSoftInputMethod(v);
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful login, or a successful pick in a nested screen, is passed upward with
            // RESULT_OK and this screen closes, so each level of nesting closes in turn.
            case REQUEST_CODE_LOGIN:
            case REQUEST_CODE_SUB_SELECT_SCHOOL:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finishWithAnim();
                }
                break;
            case SPEECH_ACTIVITY_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    String result = data.getStringExtra("result");
                    // Setting the text fires afterTextChanged, which searches for the recognised
                    // words.
                    etSearch.setText(result);
                }
                break;
        }
    }

    /**
     * The transition is overridden right after finish so it applies to this close: customization
     * mode slides down, otherwise the screen slides right. Every close path, including Back, Done
     * and the system back key, then passes the saved area id, school id and username to
     * LoginHelper.getWebAppString.
     */
    protected void finishWithAnim() {
        finish();
        if (isFromCustomization()) {
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        } else {
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }

        int areaId = SaveLoginInfo.getAreaId(this);
        int schoolId = SaveLoginInfo.getSchoolId(this);
        SaveLoginInfo.saveSchoolId(this, schoolId);
        String username = SaveLoginInfo.getUsername(this);

        LoginHelper lgHelper = LoginHelper.getInstance();
        lgHelper.getWebAppString(areaId, schoolId, username, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit re-filters, so the list follows the text as it is typed.
        doSearch(s.toString());
    }

    /**
     * Lets refresh hold off completing the pull-to-refresh animation until the screen is visible
     * again.
     */
    protected boolean isPaused;

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        StatWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Completes a pull-to-refresh whose online load finished while the screen was paused.
        refresh();
        StatWrapper.onResume(this);
    }

    /**
     * Runs on loadThread. -2 means the extra was not passed. An area id takes precedence over a
     * city id, and with neither every school is loaded. Each call replaces totalSchoolList,
     * which is the base that doSearch filters.
     */
    private List<NamedInfo> loadSchoolsLocal() {
        List<NamedInfo> tmpAreaOrSchools = new ArrayList<NamedInfo>();
        int cityId = getIntent().getIntExtra(KEY_CITY_ID, -2);
        int areaId = getIntent().getIntExtra(KEY_AREA_ID, -2);
        SqliteSchoolsDao schoolDao = SqliteSchoolsDao.getInstance(getApplicationContext());
        boolean isFromDistictSelectActivity = (cityId != -2);
        boolean isFromLocationLibrary = (areaId != -2);
        boolean isShowArea = false;
        if (isFromLocationLibrary) {
            List<SchoolInfo> schools = getSchoolsInAreaByOrder(areaId, schoolDao);
            if (schools != null) {
                tmpAreaOrSchools.addAll(schools);
            }
        } else if (isFromDistictSelectActivity) {
            List<SchoolInfo> schools = getSchoolsInCityByOrder(cityId, schoolDao);
            if (schools != null) {
                if (isShowArea) {
                    loadCityAreasAndPublicSchools(schools, tmpAreaOrSchools);
                } else {
                    tmpAreaOrSchools.addAll(schools);
                }
            }
        } else {
            List<SchoolInfo> schools = getAllSchoolsByOrder(schoolDao);
            if (schools != null) {
                if (isShowArea) {
                    loadCityAreasAndPublicSchools(schools, tmpAreaOrSchools);
                } else {
                    tmpAreaOrSchools.addAll(schools);
                }
            }
        }
        // This lock pairs with the one in doSearch on the main thread.
        synchronized (totalSchoolList) {
            totalSchoolList.clear();
            totalSchoolList.addAll(tmpAreaOrSchools);
        }
        return tmpAreaOrSchools;
    }

    /**
     * Prefers the local table when it has rows and either there is no online list or local has
     * more entries. Otherwise the online list is sorted by pinyin. Null comes back only when the
     * online list is null and local is empty. Example: 120 local and 150 online gives the sorted
     * 150; 0 local and a null online list gives null.
     */
    private List<SchoolInfo> getAllSchoolsByOrder(SqliteSchoolsDao schoolDao) {
        List<SchoolInfo> allSchools = schoolDao.getAll();
        List<SchoolInfo> onLineSchools = UpdateSchoolManager.getInstance(SelectSchoolActivity.this)
                .getOnLineLoadedSchools();
        if (allSchools != null && allSchools.size() > 0
                && (onLineSchools == null || allSchools.size() > onLineSchools.size())) {
            return allSchools;
        } else {
            if (onLineSchools == null) {
                return null;
            } else {
                List<SchoolInfo> sortedOnLineSchools = new ArrayList<SchoolInfo>();
                for (SchoolInfo schoolInfo : onLineSchools) {
                    insertSchoolInfo2TmpListAcr(sortedOnLineSchools, schoolInfo);
                }
                return sortedOnLineSchools;
            }
        }
    }

    /**
     * Uses the local rows for the city when there are any, and otherwise filters the online list
     * by city id, sorted by pinyin. It returns null when neither exists, and an empty list when
     * the online list has no school in that city.
     */
    private List<SchoolInfo> getSchoolsInCityByOrder(int cityId, SqliteSchoolsDao schoolDao) {
        List<SchoolInfo> schoolsByCityId = schoolDao.getByCityId(cityId);
        if (schoolsByCityId == null || schoolsByCityId.size() <= 0) {
            List<SchoolInfo> allSchoolInfos = UpdateSchoolManager.getInstance(
                    SelectSchoolActivity.this).getOnLineLoadedSchools();
            if (allSchoolInfos == null) {
                return null;
            } else {
                List<SchoolInfo> tmpSchoolInfos = new ArrayList<SchoolInfo>();
                for (SchoolInfo schoolInfo : allSchoolInfos) {
                    if (schoolInfo.getCityId() == cityId) {
                        insertSchoolInfo2TmpListAcr(tmpSchoolInfos, schoolInfo);
                    }
                }
                schoolsByCityId = tmpSchoolInfos;
            }
        }
        return schoolsByCityId;
    }

    // Inserts keeping the list sorted by pinyin in ascending order
    private void insertSchoolInfo2TmpListAcr(List<SchoolInfo> tmpSchoolInfos, SchoolInfo schoolInfo) {
        if (tmpSchoolInfos.size() == 0) {
            tmpSchoolInfos.add(schoolInfo);
        } else {
            // Inserts before the first entry whose pinyin compares greater, so entries with equal
            // pinyin keep their arrival order. Example: with pinyins [an, da], "ba" goes to index
            // 1, and another "da" goes after the existing one, at the end. Building a list this
            // way takes a quadratic number of comparisons.
            for (int i = 0; i < tmpSchoolInfos.size(); i++) {
                if (tmpSchoolInfos.get(i).getPinyin().compareTo(schoolInfo.getPinyin()) > 0) {
                    tmpSchoolInfos.add(i, schoolInfo);
                    return;
                }
            }
            tmpSchoolInfos.add(schoolInfo);
        }
    }

    /**
     * Same fallback as the city version, keyed on area id: local rows if any, else the online list
     * filtered and sorted, else null.
     */
    private List<SchoolInfo> getSchoolsInAreaByOrder(int areaId, SqliteSchoolsDao schoolDao) {
        List<SchoolInfo> schoolsByAreaId = schoolDao.getByAreaId(areaId);
        if (schoolsByAreaId == null || schoolsByAreaId.size() <= 0) {
            List<SchoolInfo> allSchools = UpdateSchoolManager.getInstance(
                    SelectSchoolActivity.this).getOnLineLoadedSchools();
            if (allSchools == null) {
                return null;
            } else {
                List<SchoolInfo> onLineSchoolsInArea = new ArrayList<SchoolInfo>();
                for (SchoolInfo schoolInfo : allSchools) {
                    if (schoolInfo.getAreaId() == areaId) {
                        insertSchoolInfo2TmpListAcr(onLineSchoolsInArea, schoolInfo);
                    }
                }
                return onLineSchoolsInArea;
            }
        } else {
            return schoolsByAreaId;
        }
    }

    /**
     * Rebuilds the letter bar together with the list, adding one letter per entry from its pinyin
     * or its head letters. addRightChar skips values shorter than two characters. Entries of any
     * other type only log an error.
     */
    private void refreshSchoolList(List<NamedInfo> tmpAreaOrSchools) {
        llLetters.removeAllViews();
        schoolList.clear();
        schoolList.addAll(tmpAreaOrSchools);
        adapter.notifyDataSetChanged();

        for (NamedInfo nameInfo : tmpAreaOrSchools) {
            if (nameInfo instanceof SchoolInfo) {
                SchoolInfo schoolInfo = (SchoolInfo) nameInfo;
                addRightChar(schoolInfo.getPinyin());
            } else if (nameInfo instanceof AreaInfo) {
                addRightChar(PinYinUtil.getPinYinHeadChar(nameInfo.getName()));
            } else {
                L.e(TAG, "named info should be an instance of schoolInfo or areaInfo!");
            }
        }
    }

    /**
     * Builds a mixed list. A school is added by itself when its area holds exactly one school.
     * When the area holds more, the area entry is added instead, at most once per area. Schools
     * with area id 274 are always added directly. With no area list nothing is added, and a school
     * whose area is missing from the list throws.
     */
    private void loadCityAreasAndPublicSchools(List<SchoolInfo> schools,
            List<NamedInfo> tmpAreaOrSchools) {
        List<AreaInfo> areaInfos = getAllAreas();
        if (areaInfos == null) {
            return;
        }
        for (SchoolInfo schoolInfo : schools) {
            boolean isNewSuperlibSchool = schoolInfo.getAreaId() == 274;
            if (isNewSuperlibSchool) {
                tmpAreaOrSchools.add(schoolInfo);
                continue;
            }
            AreaInfo mayBeAreaInfo = null;
            for (AreaInfo areaInfo : areaInfos) {
                if (schoolInfo.getAreaId() == areaInfo.getId()) {
                    mayBeAreaInfo = areaInfo;
                }
            }
            if (mayBeAreaInfo == null) {
                throw new RuntimeException("this should not happen");
            }
            boolean isExist = false;
            for (NamedInfo nameInfo : tmpAreaOrSchools) {
                if (nameInfo instanceof AreaInfo) {
                    AreaInfo areaInfo = (AreaInfo) nameInfo;
                    if (areaInfo.getId() == mayBeAreaInfo.getId()) {
                        isExist = true;
                    }
                }
            }
            List<SchoolInfo> schoolsInArea = getSchoolsInAreaByOrder(mayBeAreaInfo.getId(),
                    SqliteSchoolsDao.getInstance(this));
            // The child count comes from the area's own query, local or online, not from the
            // schools passed in; a count of zero adds nothing.
            int childCount = schoolsInArea != null ? schoolsInArea.size() : 0;
            if (!isExist) {
                if (childCount == 1) {
                    tmpAreaOrSchools.add(schoolInfo);
                } else if (childCount > 1) {
                    tmpAreaOrSchools.add(mayBeAreaInfo);
                }
            }
        }
    }

    private List<AreaInfo> getAllAreas() {
        // Uses the local area table first and online-loaded areas if that is null or empty; the
        // result can still be null.
        List<AreaInfo> allAreas = SqliteAreaDao.getInstance(SelectSchoolActivity.this).getAll();
        if (allAreas == null || allAreas.size() <= 0) {
            allAreas = UpdateSchoolManager.getInstance(SelectSchoolActivity.this)
                    .getOnLineLoadedAreas();
        }
        return allAreas;
    }

    private void addRightChar(String pinyin) {
        if (pinyin != null && pinyin.length() > 1) {
            llLetters.addLetterBtn(pinyin.charAt(0));
        }
    }

    @Override
    public void onRefresh() {
        if (isLoadingOnLineFinished) {
            loadSchoolsOnline();
        }
    }

    private void loadSchoolsOnline() {
        // The flag is cleared before starting, so further pulls are ignored until the callback
        // resets it. The callback then reloads through loadSchoolsLocal, redraws the list and ends
        // the refresh animation unless the screen is paused.
        isLoadingOnLineFinished = false;
        UpdateSchoolManager updateSchool = UpdateSchoolManager.getInstance(this);
        updateSchool.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
            @Override
            public void onUpdateComplete() {
                isLoadingOnLineFinished = true;
                refreshSchoolList(loadSchoolsLocal());
                refresh();
            }
        });
        updateSchool.loadSchoolsOnline();
    }

    private void refresh() {
        // Ends the pull-to-refresh animation only while the screen is visible and a refresh is
        // actually showing.
        if (!isPaused && lvSchools.isRefreshing()) {
            lvSchools.onRefreshComplete();
        }
    }
}
