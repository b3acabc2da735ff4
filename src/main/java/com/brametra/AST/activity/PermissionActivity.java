/*
 * Runs a two-stage runtime-permission flow and reports the outcome to the calling activity.
 * Callers launch it through the static startActivityForResult, which puts one main permission and
 * an array of sub-permissions into the intent extras. The user presses the start button, which
 * checks the main permission through PermissionChecker and requests it if it is missing.
 * onRequestPermissionsResult then either requests the missing sub-permissions or finishes. If the
 * main permission is denied, a dialog is shown instead. The caller receives RESULT_OK, or
 * RESULT_CANCELED when the user exits from the dialog.
 */
package com.brametra.AST.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brametra.AST.R;
import com.brametra.AST.util.PermissionChecker;

public class PermissionActivity extends AppCompatActivity {
    /**
     * The two request codes tell onRequestPermissionsResult which stage answered; a result with
     * any other code matches no case and is ignored.
     */
    private static final int REQUEST_CODE_REQ_PERMS = 1001;
    private static final int REQUEST_CODE_REQ_SUBPERMS = 1002;
    private Button startButton;


    /**
     * Disables the start button so no second request can begin while finishing, shows the progress
     * spinner, and returns RESULT_OK to the caller.
     */
    private void finishWithSuccess(){
        startButton.setEnabled(false);
        ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progress_circular);
        progressBar.setVisibility(View.VISIBLE);

        setResult(RESULT_OK);
        finish();

    }

    /**
     * The only supported way to open this screen, because onCreate throws when the PERMISSIONS_REQ
     * extra is absent. The extra keys here must match those read by the two getters, and
     * requestCode comes back unchanged in the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String permission, String[] subPermissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("com.brametra.AST.PERMISSIONS_REQ", permission);
        intent.putExtra("com.brametra.AST.PERMISSIONS_SUB", subPermissions);
        activity.startActivityForResult(intent, requestCode);
    }

    private String getRequestedPermission(){
        Intent intent = getIntent();
        String reqPerm = intent.getStringExtra("com.brametra.AST.PERMISSIONS_REQ");
        return reqPerm;
    }

    private String[] getSubPermissions(){
        Intent intent = getIntent();
        // getStringArrayExtra returns null when the caller passed no sub-permission array.
        String[] subPerms = intent.getStringArrayExtra("com.brametra.AST.PERMISSIONS_SUB");
        return subPerms;
    }

    /**
     * Returns false at the first denied entry; an empty results array counts as all granted.
     */
    private boolean allGranted(int[] grantResults){
        // Check if allGranted
        for (int result : grantResults){
            if(result == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }

        return true;
    }

    /**
     * Varargs lets the single main permission and the sub-permission array go through the same
     * call.
     */
    private void requestPermissionsWithCode(int code, String... permissions){
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch(requestCode){
            case REQUEST_CODE_REQ_PERMS:
                if(allGranted(grantResults)){
                    // Launch again for sub permissions
                    PermissionChecker checker = new PermissionChecker(getApplicationContext());
                    String[] subPerms = getSubPermissions();

                    // Sub-permissions are requested only when at least one of them is missing;
                    // otherwise the flow ends at once with success.
                    if(checker.hasMissingPermission(subPerms)){
                        requestPermissionsWithCode(REQUEST_CODE_REQ_SUBPERMS, subPerms);
                    }else{
                        finishWithSuccess();
                    }
                }else{
                    // The argument is true when the system reports that no rationale should be
                    // shown for READ_PHONE_STATE, and true selects the dialog that offers exit and
                    // settings.
                    showPermissionDialog(!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE"));
                }
                break;
            case REQUEST_CODE_REQ_SUBPERMS:
                // The sub-permission grant results are not inspected, so this stage finishes with
                // RESULT_OK whether or not they were granted.
                finishWithSuccess();
                break;
        }

    }

    /**
     * With offerSettings the dialog cannot be dismissed by touching outside it and must end in
     * exit (RESULT_CANCELED) or settings. Without it, the only button dismisses the dialog and
     * leaves this screen open, so the user can press start again.
     */
    private void showPermissionDialog(boolean offerSettings){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("필수 권한 설정")
                .setMessage("서비스 이용을 위해 \"전화\" 권한이 필요합니다!");
        if(offerSettings){
            builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finish without success
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }).setPositiveButton("설정", new DialogInterface.OnClickListener() {
                // Opening settings does not finish this activity; after returning, the start
                // button re-checks and requests again.
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Open application settings for permissions
                    openAppSettings();
                }
            });

            // Blocks dismissing dialog by clicking outside of the dialog
            builder.setCancelable(false);
        }else{
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }


        builder.show();
    }

    private void openAppSettings(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open this app's own detail page.
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        setTheme(R.style.Theme_LEMP);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_permission);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        // Throws before any view is wired, so a launch without the main-permission extra crashes
        // immediately.
        if(getIntent() == null || !getIntent().hasExtra("com.brametra.AST.PERMISSIONS_REQ")){
            throw new RuntimeException("This Activity needs to be launched using the static startActivityForResult() method.");
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("URI_HOST")) getIntent().getStringExtra("URI_HOST");
            if (getIntent().hasExtra("PARAM_STRING")) getIntent().getStringExtra("PARAM_STRING");
        }

        startButton = (Button) findViewById(R.id.button_start);
        // Pressing this button is the only trigger for the first permission request.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionChecker checker = new PermissionChecker(getApplicationContext());
                String reqPerm = getRequestedPermission();

                if(checker.hasMissingPermission(reqPerm)){
                    requestPermissionsWithCode(REQUEST_CODE_REQ_PERMS, reqPerm);
                }else{
                    finishWithSuccess();
                }
            }
        });


    }
}
