package com.app.gotv.activity;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

/**
 * Named only by AdapterRegionsConstituencyBranch; nothing starts it. Referrals are added through
 * AddCitizenActivity with the "userId" extra.
 */
public class AddRefferalActivity extends AppCompatActivity {

    public void setIdRegionsConstituencyBranch(int pos, JSONArray jsonArray) {
    }
}
