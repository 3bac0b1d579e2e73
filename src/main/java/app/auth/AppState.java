package app.auth;

import android.app.Application;
import android.widget.TextView;

import com.renlatia.fgsonlinec.model.Group;
import com.renlatia.fgsonlinec.model.MessageQuiz;

import java.util.ArrayList;
import java.util.List;

public final class AppState extends Application {
    /**
     * Single shared instance that callers such as SchoolSelectListener write to and read from.
     */
    public static final AppState INSTANCE = new AppState();
    public String groupType;
    public String groupRole;
    public String groupCreatedByEmail;
    public String groupCreatedById;
    public String groupTime;
    public String groupCodeRw;
    public String groupCode;
    public String groupStatus;
    public String groupCodePrefix;
    public String userName;
    public String groupDescription;
    public String quizAnswered;
    public String groupId;
    public String changedGroupName;
    public String userType = "Students";
    /**
     * Flag-like fields here are strings that start as "no", so callers compare text rather than
     * booleans.
     */
    public String pushKeepsScreen = "no";
    public String ttosForTeacher = "no";
    public String groupDetailsChanged = "no";
    public TextView participantsView;
    public List<String> memberIds = new ArrayList<>();
    public String quizMessageId = "";
    public List<String> groups;
    public List<Group> groupList;
    public String pushFrom = "";
    public MessageQuiz messageQuiz;
    public String autoAccept = "";
    /**
     * Set to true by SchoolSelectListener together with selectedSchool, a two-element array
     * holding the school's name and then its id.
     */
    public boolean schoolSelected = false;
    public String[] selectedSchool;
    public int selectedSchemeIndex;
    public String changedGroupDescription;
    /**
     * The scheme lists start empty rather than null, unlike groups and groupList, which start
     * null.
     */
    public List<String> schemeNames = new ArrayList<>();
    public List<String> schemeDescriptions = new ArrayList<>();
    public List<String> maxPoints = new ArrayList<>();
    public List<String> maxPointIntervals = new ArrayList<>();
    public List<String> minPoints = new ArrayList<>();
    public List<String> minPointIntervals = new ArrayList<>();
    public List<String> dipFunctions = new ArrayList<>();
    public List<String> dipIntervals = new ArrayList<>();
    public List<String> dipFinalPoints = new ArrayList<>();
}
