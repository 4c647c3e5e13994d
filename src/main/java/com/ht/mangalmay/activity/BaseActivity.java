package com.ht.mangalmay.activity;

import androidx.appcompat.app.AppCompatActivity;

// base of the search and playlist screens
public class BaseActivity extends AppCompatActivity {
}
