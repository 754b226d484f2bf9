/*
 * Settings dialog with one text field. Its contents are saved as an int preference when OK is
 * pressed and the text parses as an integer.
 */
package com.jalvetra;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class FuelInjectorPreference extends DialogPreference {

	EditText et1;
		
    public FuelInjectorPreference(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
		setDialogLayoutResource(R.layout.injectorflow_dialog);
		setPositiveButtonText("OK");
		setNegativeButtonText("Cancel");
		setDialogIcon(null);
	}
    
    @Override
    protected void onBindDialogView(View view) 
    {
    	super.onBindDialogView(view);
    	
    	// et1 is bound each time the dialog view is created, before onDialogClosed reads it.
    	et1 = view.findViewById(R.id.editText1);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) 
    {
      if (positiveResult) 
      {
    	      	  
        try
        {
        	// Parsing fails for empty text or a value such as 12.5. Either case lands in the catch
        	// and leaves the stored value unchanged.
        	Integer.valueOf(et1.getText().toString());
        	
            persistInt(Integer.valueOf(et1.getText().toString()));
        }
        catch (NumberFormatException e)
        {
        	Toast.makeText(getContext(), "Not saved, unknown value.", Toast.LENGTH_SHORT).show();
        }
      }
    }
}
