/*
 * Shows the settings menu, where each row opens its own activity. The change-password row is
 * hidden when a LOGIN_TYPE is stored in shared preferences, and the footer shows the version label
 * followed by the app's version name.
 */
package com.selrinix.tellygo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrinix.tellygo.R;
import com.selrinix.tellygo.activity.AboutTallyGoActivity;
import com.selrinix.tellygo.activity.ChangePasswordActivity;
import com.selrinix.tellygo.activity.EditProfileActivity;
import com.selrinix.tellygo.activity.PrivacyPolicyActivity;
import com.selrinix.tellygo.activity.TermsCondsActivity;
import com.selrinix.tellygo.utils.MyTextView;

import in.nortavan.utils.NortavanUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Row views are held as fields but only used here to attach this fragment as their click
     * listener.
     */
    private MyTextView editProfileTextView;
    private MyTextView changePwdTextView;
    private MyTextView aboutTallygoTextView,termscondTextView,privacypolicyTextView;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment container adds the view.
        view = inflater.inflate(R.layout.settings_fragment,container,false);


        // Any non-empty LOGIN_TYPE hides the change-password row; it stays visible when the value
        // is missing or empty.
        String loginType = NortavanUtils.getInstance().getFromSharedPreference(getActivity(), "LOGIN_TYPE");

        changePwdTextView = (MyTextView)view.findViewById(R.id.changepwd);
        if (!TextUtils.isEmpty(loginType)) {
              changePwdTextView.setVisibility(View.GONE);
        }


        editProfileTextView = (MyTextView)view.findViewById(R.id.editprofile);
        aboutTallygoTextView=(MyTextView)view.findViewById(R.id.abouttallygo);
        termscondTextView=(MyTextView)view.findViewById(R.id.termscond);
        privacypolicyTextView=(MyTextView)view.findViewById(R.id.privacypolicy);

        // The hidden row still gets a listener, but a GONE view receives no clicks.
        changePwdTextView.setOnClickListener(this);
        editProfileTextView.setOnClickListener(this);
        aboutTallygoTextView.setOnClickListener(this);
        termscondTextView.setOnClickListener(this);
        privacypolicyTextView.setOnClickListener(this);

        //App version

        String versionLabel = getResources().getString(R.string.aap_version);
        TextView appVersionTV = (TextView) view.findViewById(R.id.appVersionTV);
        // The label resource is joined directly to the version name, with no separator added here.
        appVersionTV.setText(versionLabel+ NortavanUtils.getInstance().getVersionName(getActivity()));
        return view;
    }



    /**
     * Each row starts one activity using the fragment's context; a click on any other view does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.editprofile:
                Intent editprofileIntent = new Intent(getContext(),EditProfileActivity.class);
                startActivity(editprofileIntent);
                break;

            case R.id.changepwd:
               Intent changePwdIntent = new Intent(getContext(),ChangePasswordActivity.class);
                startActivity(changePwdIntent);
            break;

            case R.id.abouttallygo:
                Intent aboutTallgoIntent = new Intent(getContext(),AboutTallyGoActivity.class);
                startActivity(aboutTallgoIntent);
                break;

            case R.id.termscond:
                Intent termscondsIntent = new Intent(getContext(),TermsCondsActivity.class);
                startActivity(termscondsIntent);
                break;

            case R.id.privacypolicy:
                Intent privacypolicyIntent = new Intent(getContext(),PrivacyPolicyActivity.class);
                startActivity(privacypolicyIntent);
                break;


        }

    }

}
