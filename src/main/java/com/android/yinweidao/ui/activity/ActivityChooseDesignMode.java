/*
 * Lets the user pick solo design or one of two collaborative modes for a template. It then opens
 * ActivityCreateCalendarTask with the template id, a task type and the designer phone list. The
 * mode fragment reports a choice to onChooseMode, which wraps the next step in runForwardTask. For
 * a logged-in user that runnable runs at once; otherwise it is kept until LoginActivity returns
 * LOGIN_SUCCEED through onActivityResult. Collaborative modes first swap in the invite-friend
 * fragment on the back stack, and its commit callback builds the designer list, while solo mode
 * goes straight to task creation with only the current user.
 */
package com.android.yinweidao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.yinweidao.R;
import com.android.yinweidao.base.YinweidaoApp;
import com.android.yinweidao.ui.fragment.ChooseDesignMode;
import com.android.yinweidao.ui.fragment.InviteFriend;
import com.android.yinweidao.ui.widget.GuideBar;
import com.android.yinweidao.util.ListUtil;
import com.android.yinweidao.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设计模式：单人设计|公开协作|私秘协作
 *
 */
public class ActivityChooseDesignMode extends BaseFragmentActivity {
    /**
     * Key for the template id in the launch extras; onCreate reads it and every later step passes
     * it on.
     */
    public static final String PARAM_TAG_TEMPLATE_ID = "tid";
    private static final String TAG_CHOOSE_DESIGN_MODE = "choose_mode";
    private static final String TAG_INVITE_FRIEND = "invite_friend";
    /**
     * Request code for the login screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int ACTIVITY_REQUEST_CODE = 1000;
    private GuideBar guide = null;
    private FragmentManager fm = null;
    private FragmentTransaction ft = null;
    private ChooseDesignMode fChooseDesignMode = null;
    private InviteFriend fInviteFriend = null;
    private String tid = null;
    /**
     * Next step of the flow, held while the user logs in; onChooseMode sets it, and it is run at
     * most once and then cleared.
     */
    private Runnable runForwardTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // getExtras() must be non-null, so this activity has to be started with a Bundle that
        // holds the template id.
        tid = it.getExtras().getString(PARAM_TAG_TEMPLATE_ID);
        setContentView(R.layout.activity_common_fragment_container);
        fm = getSupportFragmentManager();
        guide = (GuideBar) findViewById(R.id.guide_bar);
        guide.setOnLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the title before going back, so it matches the mode-selection screen that
                // going back from the invite step shows again.
                guide.setCenterText(R.string.guide_bar_label_choose_mode);
                returnBack();
            }
        });
        guide.setCenterText(R.string.guide_bar_label_choose_mode);
        chooseDesignMode();
    }

    /**
     * Shows the mode-selection fragment, reusing the cached instance and rebinding its listener on
     * each call. Each call also adds one to the stored design counter. Tips show while the count
     * read before that increase is below R.integer.new_design_times, so with a limit of 3 the
     * first three calls (counts 0, 1, 2) show tips and the fourth does not.
     */
    public void chooseDesignMode() {
        if (fChooseDesignMode == null) {
            fChooseDesignMode = new ChooseDesignMode();
        }
        fChooseDesignMode.setOnCommitChooseDesignModeListener(new ChooseDesignMode.OnCommitChooseDesignModeListener() {
            @Override
            public void onCommitChooseDesignMode(int modeId) {
                onChooseMode(modeId);
            }
        });
        int times = SharedPreferencesUtil.getDesignTimes(this);
        fChooseDesignMode.showTips(times < getResInt(R.integer.new_design_times));
        times += 1;
        SharedPreferencesUtil.setDesignTimes(this, times);
        ft = fm.beginTransaction();
        ft.replace(R.id.f_container, fChooseDesignMode, TAG_CHOOSE_DESIGN_MODE);
        // commitAllowingStateLoss lets the swap go through even after the activity state has been
        // saved, but then the change is not part of that saved state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the designer list with the current user's phone number first, followed by any
     * friends, so a null or empty friend list gives a one-item list. ActivityCreateCalendarTask
     * uses element 0 as the default designer for every month.
     */
    private ArrayList<String> getDesigners(List<String> friends) {
        ArrayList<String> designers = new ArrayList<String>(ListUtil.getSize(friends) + 1);
        designers.add(YinweidaoApp.getUserInfo().getPhone_number());
        if (ListUtil.getSize(friends) > 0) {
            designers.addAll(friends);
        }
        return designers;
    }

    /**
     * Passes template id, task type and designers to the task-creation screen, then finishes so
     * that back does not return here.
     */
    public void createCalendarTask(String tid, int type, ArrayList<String> designers) {
        Intent it = new Intent(this, ActivityCreateCalendarTask.class);
        Bundle b = new Bundle();
        b.putString(ActivityCreateCalendarTask.PARAM_TAG_TEMPLATE_ID, tid);
        b.putInt(ActivityCreateCalendarTask.PARAM_TAG_TASK_TYPE, type);
        b.putStringArrayList(ActivityCreateCalendarTask.PARAM_TAG_DESIGNERS, designers);
        it.putExtras(b);
        startActivity(it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        if (ACTIVITY_REQUEST_CODE == requestCode) {
            if (resultCode == LoginActivity.LOGIN_SUCCEED) {
                // 登录成功
                if (runForwardTask != null) {
                    // Runs the pending step once after a successful login, then drops it so a
                    // later result cannot repeat it.
                    runForwardTask.run();
                    runForwardTask = null;
                }
            } else {
                // Any other result, such as a cancelled login, discards the pending step, and the
                // user has to choose a mode again.
                runForwardTask = null;
            }
        }
    }

    private void onChooseMode(final int modeId) {
        runForwardTask = new Runnable() {
            @Override
            public void run() {
                // Both collaborative ids share one branch; any other id is treated as solo design.
                switch (modeId) {
                    case R.id.rl_collaborate_visible:
                    case R.id.rl_collaborate_invisible:
                        // The invite fragment and its listener are created only once, so on later
                        // visits the listener still uses the modeId captured when it was created.
                        if (fInviteFriend == null) {
                            fInviteFriend = new InviteFriend();
                            fInviteFriend.setOnCommitInviteFriendsListener(new InviteFriend.OnCommitInviteFriendsListener() {
                                @Override
                                public void onCommitInviteFriends(List<String> friends) {
                                    // 完成邀请好友
                                    int collaborateId = modeId == R.id.rl_collaborate_visible ?
                                            getResInt(R.integer.taks_type_collaborate) :
                                            getResInt(R.integer.taks_type_collaborate_surprise);
                                    createCalendarTask(tid, collaborateId,
                                            getDesigners(new ArrayList<String>(friends)));
                                }
                            });
                        }
                        // clear() is called on each entry, including reuse of the cached fragment,
                        // and the user's own number is passed as an exception.
                        fInviteFriend.clear();
                        fInviteFriend.addExceptPhone(YinweidaoApp.getUserInfo().getPhone_number());
                        ft = fm.beginTransaction();
                        ft.replace(R.id.f_container, fInviteFriend, TAG_INVITE_FRIEND);
                        // Adding to the back stack lets back return to the mode-selection
                        // fragment.
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                        guide.setCenterText(R.string.guide_bar_label_invite_friends);
                        break;
                    default:
                        // 单人设计
                        createCalendarTask(tid, getResInt(R.integer.taks_type_design_lonely),
                                getDesigners(null));
                        break;
                }
            }
        };
        // A missing user object counts as logged out; in that case the step waits for the login
        // result.
        if (YinweidaoApp.getUserInfo() == null || !YinweidaoApp.getUserInfo().isHasLogin()) {
            // 进入登录逻辑
            Intent it = new Intent(this, LoginActivity.class);
            startActivityForResult(it, ACTIVITY_REQUEST_CODE);
        } else {
            // 直接进行设计流程
            runForwardTask.run();
            runForwardTask = null;
        }
    }
}
