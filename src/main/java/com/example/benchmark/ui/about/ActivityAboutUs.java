/*
 * Shows the about screen: it inflates the layout, turns string resources into page titles and into
 * full page addresses by prefixing a fixed site root, then makes the activity the single click
 * listener for the logo and the link rows. onCreate must call initStrings before the activity
 * takes clicks, because onClick reads the prepared titles and addresses from fields. The build
 * type from AppVersionUtil.isGlobalVersion decides two things: which of two view groups is
 * visible, and which address variant opens. The logo keeps a tap counter that opens a hidden
 * details screen on every eighth tap.
 */
package com.example.benchmark.ui.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Group;

import club.antutu.benchmark.R;

import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.NetInfoUtil;
import app.support.ResultStore;
import app.support.ToastHelper;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.gdpr.DataManagementActivity;
import com.example.benchmark.ui.test.activity.HiddenTestDetailsActivity;

public class ActivityAboutUs extends BaseActivity implements View.OnClickListener {

    public static final int layoutRes = R.layout.activity_about_us;

    /**
     * Each view id constant is paired with a public field that initViews fills. The fields stay
     * null until initViews runs.
     */
    public static final int officialWebSiteViewId = R.id.textViewOfficialWebSite;

    public static final int logoImageViewId = R.id.imageViewLogo;
    public ImageView logoImageView;

    public static final int versionCodeViewId = R.id.textViewVersionCode;
    public TextView versionCodeView;

    public static final int supportLayoutId = R.id.linearLayoutSupport;
    public LinearLayout supportLayout;

    public static final int businessLayoutId = R.id.linearLayoutBusiness;
    public LinearLayout businessLayout;

    public static final int tosPrivacyLayoutId = R.id.linearLayoutTOSPrivacy;
    public LinearLayout tosPrivacyLayout;

    public static final int adChoiceLayoutId = R.id.linearLayoutAdChoice;
    public LinearLayout adChoiceLayout;

    public static final int privacyPolicyLayoutId = R.id.linearLayoutPrivacyPolicy;
    public LinearLayout privacyPolicyLayout;

    public static final int adDataGroupId = R.id.groupADData;
    public Group adDataGroup;

    public static final int domesticGroupId = R.id.groupDomestic;
    public Group domesticGroup;

    public static final int dataManagementLayoutId = R.id.linearLayoutDataManagement;
    public LinearLayout dataManagementLayout;

    /**
     * Title and address resource ids that initStrings resolves into the String fields. The address
     * resources hold only the path that follows the site root.
     */
    @StringRes public static final int tosPrivacyTitleRes = R.string.tos_privacy;
    public String tosPrivacyTitle;

    @StringRes public static final int adChoiceTitleRes = R.string.ad_choice;
    public String adChoiceTitle;

    @StringRes public static final int privacyPolicyTitleRes = R.string.privacy_policy;
    public String privacyPolicyTitle;

    @StringRes public static final int tosPrivacyUrlRes = R.string.antutu_tos_privacy_url;
    public String tosPrivacyUrl;

    @StringRes public static final int tosPrivacyCnUrlRes = R.string.antutu_tos_privacy_cn_url;
    public String tosPrivacyCnUrl;

    @StringRes public static final int adChoiceUrlRes = R.string.antutu_ad_choice_url;
    public String adChoiceUrl;

    @StringRes public static final int privacyPolicyUrlRes = R.string.antutu_privacy_policy_url;
    public String privacyPolicyUrl;

    @StringRes public static final int privacyPolicyCnUrlRes = R.string.antutu_privacy_policyl_cn_ur;
    public String privacyPolicyCnUrl;

    @StringRes public static final int dataManagementUrlRes = R.string.antutu_data_management_url;
    public String dataManagementUrl;

    /**
     * This resource comes from another module's R class, not the app's own R.
     */
    @StringRes public static final int networkErrorRes = com.base.infoc.R.string.network_error;

    /**
     * Counts logo taps toward the eighth. initStrings sets it to zero, so it starts again from
     * zero whenever the activity is created.
     */
    public int clickCount;

    // Nested class used only to resolve the enclosing activity class.
    static final private class ClassAnchor{}
    /**
     * getEnclosingClass on the nested anchor yields this activity's class, so activityClass and
     * activityName follow the enclosing class without naming it.
     */
    static final public Class activityClass = ClassAnchor.class.getEnclosingClass();
    static final public String activityName = activityClass.getSimpleName();

    /**
     * Builds an explicit intent that launches this activity from any context.
     */
    static public Intent createIntent(Context context) {
        return new Intent(context, activityClass);
    }

    /**
     * Needs the activity's resources, so it runs after super.onCreate. Each address is plain
     * concatenation with no separator added: a resource value such as "terms.html" gives the root
     * followed directly by "terms.html".
     */
    private void initStrings() {
        this.clickCount = 0;
        this.tosPrivacyTitle = getString(ActivityAboutUs.tosPrivacyTitleRes);
        this.adChoiceTitle = getString(ActivityAboutUs.adChoiceTitleRes);
        this.privacyPolicyTitle = getString(ActivityAboutUs.privacyPolicyTitleRes);
        this.tosPrivacyUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.tosPrivacyUrlRes);
        this.tosPrivacyCnUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.tosPrivacyCnUrlRes);
        this.adChoiceUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.adChoiceUrlRes);
        this.privacyPolicyUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.privacyPolicyUrlRes);
        this.privacyPolicyCnUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.privacyPolicyCnUrlRes);
        this.dataManagementUrl = "http://www.benchmark.example/" + getString(ActivityAboutUs.dataManagementUrlRes);
    }

    /**
     * Relies on setContentView having run; otherwise findViewById returns null and the first
     * setOnClickListener call throws.
     */
    private void initViews() {
        TextView officialWebSiteView = this.findViewById(ActivityAboutUs.officialWebSiteViewId);
        officialWebSiteView.setText("http://www.benchmark.example/");

        this.logoImageView = this.findViewById(ActivityAboutUs.logoImageViewId);
        this.versionCodeView = this.findViewById(ActivityAboutUs.versionCodeViewId);
        this.supportLayout = this.findViewById(ActivityAboutUs.supportLayoutId);
        this.businessLayout = this.findViewById(ActivityAboutUs.businessLayoutId);
        this.tosPrivacyLayout = this.findViewById(ActivityAboutUs.tosPrivacyLayoutId);
        this.adChoiceLayout = this.findViewById(ActivityAboutUs.adChoiceLayoutId);
        this.privacyPolicyLayout = this.findViewById(ActivityAboutUs.privacyPolicyLayoutId);
        this.dataManagementLayout = this.findViewById(ActivityAboutUs.dataManagementLayoutId);
        this.adDataGroup = this.findViewById(ActivityAboutUs.adDataGroupId);
        this.domesticGroup = this.findViewById(ActivityAboutUs.domesticGroupId);

        this.logoImageView.setOnClickListener(this);
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource id.
        this.versionCodeView.setText(String.valueOf(AppVersionUtil.getVersionCode()));
        this.supportLayout.setOnClickListener(this);
        this.businessLayout.setOnClickListener(this);
        this.tosPrivacyLayout.setOnClickListener(this);
        this.adChoiceLayout.setOnClickListener(this);
        this.privacyPolicyLayout.setOnClickListener(this);
        this.dataManagementLayout.setOnClickListener(this);

        // Exactly one of the two groups is visible. Global builds show the ad-data group, and all
        // other builds show the domestic group.
        if (AppVersionUtil.isGlobalVersion()) {
            this.adDataGroup.setVisibility(View.VISIBLE);
            this.domesticGroup.setVisibility(View.GONE);
        } else {
            this.adDataGroup.setVisibility(View.GONE);
            this.domesticGroup.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs the base setup first, then enables the home button and shows the about title.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();

        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setTitle(R.string.about);
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares view ids against the fields that initViews filled, so clicks before
        // initViews would fail.
        if (this.logoImageView.getId() == view.getId()) {
            // Tapping the logo eight times opens the hidden test details.
            ++this.clickCount;
            // Taps one to seven only count. The eighth tap resets the count to 0 and then acts, so
            // the next action needs eight more taps.
            if (8 == this.clickCount) {
                this.clickCount = 0;
                // If the result store is not loaded yet, this tap only starts loading the
                // settings. The details screen opens on a later eighth tap, once loading has
                // finished.
                if (ResultStore.isLoaded()) {
                    this.startActivity(new Intent(this, HiddenTestDetailsActivity.class));
                } else {
                    ResultStore.loadSettings(this);
                }
            }

        } else if (this.supportLayout.getId() == view.getId()) {

        } else if (this.businessLayout.getId() == view.getId()) {

        } else if (this.tosPrivacyLayout.getId() == view.getId()) {
            // With no network, only the error toast appears and no page opens.
            if (NetInfoUtil.isNetworkConnected(this)) {
                // Global builds get the main address; other builds get the alternate variant. Both
                // variants share one title.
                WebBrowserActivity.open(this, (AppVersionUtil.isGlobalVersion() ? this.tosPrivacyUrl : this.tosPrivacyCnUrl), this.tosPrivacyTitle);
            } else {
                ToastHelper.show(this, ActivityAboutUs.networkErrorRes);
            }

        } else if (this.adChoiceLayout.getId() == view.getId()) {
            if (NetInfoUtil.isNetworkConnected(this)) {
                // The ad-choice page has one address for every build type.
                WebBrowserActivity.open(this, this.adChoiceUrl, this.adChoiceTitle);
            } else {
                ToastHelper.show(this, ActivityAboutUs.networkErrorRes);
            }

        } else if (this.privacyPolicyLayout.getId() == view.getId()) {
            if (NetInfoUtil.isNetworkConnected(this)) {
                WebBrowserActivity.open(this, (AppVersionUtil.isGlobalVersion() ? this.privacyPolicyUrl : this.privacyPolicyCnUrl), this.privacyPolicyTitle);
            } else {
                ToastHelper.show(this, ActivityAboutUs.networkErrorRes);
            }

        } else if (this.dataManagementLayout.getId() == view.getId()) {
            // Unlike the web rows, this opens a local activity and does no network check.
            this.startActivity(DataManagementActivity.createIntent(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views. The strings come first so
        // the click handler has its data.
        this.setContentView(ActivityAboutUs.layoutRes);

        this.initStrings();

        this.initActionBar();
        this.initViews();
    }
}
