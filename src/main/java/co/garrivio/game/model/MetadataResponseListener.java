package co.garrivio.game.model;

/**
 * Callback registered with MetadataUpdateInterfaceHandler and invoked when a metadata update
 * broadcast arrives.
 */
public interface MetadataResponseListener {
    /*
    used to notify about the
    arrival of fresh metadata set
     */
    public void notifyMetadataChanged();
}
