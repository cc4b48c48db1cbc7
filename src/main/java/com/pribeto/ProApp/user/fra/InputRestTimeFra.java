package com.pribeto.ProApp.user.fra;

import android.app.DialogFragment;

/**
 * 输入作息时间的dialogfragment. RestTimeAct only declares a field of this type and shows its time picker
 * itself (input_relax_time_dialog), so nothing more is needed here.
 */
public class InputRestTimeFra extends DialogFragment {
}
