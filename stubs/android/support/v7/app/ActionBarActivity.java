// Stand-in for appcompat-v7's ActionBarActivity, served only as an AAR: a plain Activity.
package android.support.v7.app;

/**
 * Unlike appcompat's class, this stub has no support action bar methods.
 */
public class ActionBarActivity extends android.app.Activity {
}
