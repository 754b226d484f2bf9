/*
 * Settings dialog with two text fields. On OK, both are stored together as one string preference,
 * but only if each parses as a number.
 */
package com.jalvetra;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class MixtureSensorPreference extends DialogPreference {

	EditText et1;
	EditText et2;
		
    public MixtureSensorPreference(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
		setDialogLayoutResource(R.layout.mixturesensor_dialog);
		setPositiveButtonText("OK");
		setNegativeButtonText("Cancel");
		setDialogIcon(null);
	}
    
    @Override
    protected void onBindDialogView(View view) 
    {
    	super.onBindDialogView(view);
    	
    	et1 = view.findViewById(R.id.editText1);
    	// Both fields are bound when the dialog view is created, before onDialogClosed reads them.
    	et2 = view.findViewById(R.id.editText2);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) 
    {
      if (positiveResult) 
      {
    	      	  
        try
        {
        	Double.valueOf(et1.getText().toString());
        	Double.valueOf(et2.getText().toString());

        	// The text is stored as typed, joined by an underscore, so 0.5 and 1.20 become
        	// "0.5_1.20". If either field fails to parse, nothing is saved.
        	persistString(et1.getText() + "_" + et2.getText()); 
        }
        catch (NumberFormatException e)
        {
        	Toast.makeText(getContext(), "Not saved, unknown value.", Toast.LENGTH_SHORT).show();
        }
      }
    }
}
