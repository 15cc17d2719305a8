/*
 * Service for this build, inheriting all behaviour from ModService unchanged.
 */
package mobi.ixlarel.trafficalert;

import mobi.ixlarel.trafficalert.module.ModService;

public class AppService extends ModService {
	
}
