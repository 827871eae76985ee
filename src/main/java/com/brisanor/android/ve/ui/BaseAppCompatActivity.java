/*
 * Sets each activity's allowed screen orientation when it is created, using the is_large_layout
 * resource flag, so subclasses get it by calling super.onCreate.
 */
package com.brisanor.android.ve.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brisanor.android.ve.R;

public class BaseAppCompatActivity extends AppCompatActivity
{

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initScreenOrientation();
  }

  protected void initScreenOrientation()
  {
    // Large layouts rotate freely with the sensor; all other layouts stay locked to portrait.
    if (getResources().getBoolean(R.bool.is_large_layout))
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
    else
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
}
