package com.brivitra.patientengagement.core.deeplink;

/**
 * Loads the data of a deep link from the server when the link itself does not carry it
 * (see {@link DeepLinkOption#RetrieveExtraDataFromServer}); handed to the link as {@link DeepLinkParam#DataLoader}.
 */
public interface IDeepLinkLoader {
}
