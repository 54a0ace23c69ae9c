/*
 * Shows one LED device's settings from the inherited mInfo without editing: MAC, IP, brightness
 * saving, SSID, name and security. The view is inflated once and reused. refresh() rewrites every
 * text from mInfo on each onCreateView() and onResume(), so the screen follows changes to mInfo.
 */
package com.galnetia.wifiled.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.common.utils.ViewUtils;
import com.galnetia.wifiled.R;

public class LedConfigNomalFragment extends LedConfigBaseFragment {

    private TextView mTvMac;
    private TextView mTvip;
    private TextView mTvSave;
    private LinearLayout mPwdLayout;
    private TextView mTvSsid;
    private TextView mTvName;
    private TextView mTvEncryption;
    private Button mBtnRemove;
    private View mRootView;

    private Animation mShake;
    private TextView mTSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    }

    @Override
    public void onResume() {
        super.onResume();

        refresh();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once and reused; it is detached first because a view with a parent cannot be added
        // to a new container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_config_nomal, container, false);
            initLayout();
        }
        ViewUtils.removeSelfFromParent(mRootView);
        refresh();
        return mRootView;
    }

    private void initLayout() {
        mTvMac = (TextView) mRootView.findViewById(R.id.tv_mac);
        mTvip = (TextView) mRootView.findViewById(R.id.tv_ip);
        mTvSave = (TextView) mRootView.findViewById(R.id.tv_save2);
        mTvSsid = (TextView) mRootView.findViewById(R.id.tv_ssid2);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_name2);
        mTvEncryption = (TextView) mRootView.findViewById(R.id.tv_encryption2);
        mPwdLayout = (LinearLayout) mRootView.findViewById(R.id.ll_pwd);
        mBtnRemove = (Button) mRootView.findViewById(R.id.btn_remove);
        mTSave = (TextView) mRootView.findViewById(R.id.tv_save);
        // Replaces the SSID text's layout params to give it a 10 px left margin.
        LinearLayout.LayoutParams ssidParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ssidParams.leftMargin = 10;
        mTvSsid.setLayoutParams(ssidParams);
        mTSave.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // When the label wraps, it gets 10 px of top padding and weight 1 so it takes the
                // spare width of its row.
                if (mTSave.getLineCount() > 1) {
                    mTSave.setPadding(0, 10, 0, 0);
                    mTSave.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
                }
            }
        });
    }

    private void refresh() {
        if (mRootView != null) {
            // The remove button is always disabled on this screen.
            mBtnRemove.setEnabled(false);
            mTvMac.setText(UIUtils.getString(R.string.config_MAC) + "  " + mInfo.getBssid());
            mTvip.setText(UIUtils.getString(R.string.config_ip) + "  " + mInfo.getStaticWanIp());
            if (mInfo.getSaveState() == 1) {
                mTvSave.setText("ON");
            } else {
                mTvSave.setText("OFF");
            }
            mTvSsid.setText(mInfo.getSsid());
            mTvName.setText(mInfo.getName());
            String encrption = mInfo.getEncryptionType();
            // Same rule as the edit screen: null, "NONE" or mSpinitem[0] means off. INVISIBLE
            // keeps the password row's space so the rows below do not shift.
            if (encrption == null || encrption.equalsIgnoreCase("NONE") || encrption.equalsIgnoreCase(mSpinitem[0])) {
                mTvEncryption.setText("OFF");
                mPwdLayout.setVisibility(View.INVISIBLE);
            } else {
                mTvEncryption.setText("ON");
                mPwdLayout.setVisibility(View.VISIBLE);
            }

        }
    }

}
