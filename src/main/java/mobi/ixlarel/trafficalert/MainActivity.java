/*
 * Main activity for this build, taking all behaviour from ModMainActivity unchanged.
 */
package mobi.ixlarel.trafficalert;

import mobi.ixlarel.trafficalert.module.ModMainActivity;

public class MainActivity extends ModMainActivity {

}
