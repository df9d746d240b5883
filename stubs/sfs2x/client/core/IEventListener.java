/*
 * Stand-in for the SmartFoxServer 2X client's event listener interface. It is not the vendor's
 * code; the app implements it.
 */
package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

public interface IEventListener {

    void dispatch(BaseEvent event) throws SFSException;
}
