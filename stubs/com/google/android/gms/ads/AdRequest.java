// Stand-in for Google's ads SDK: an ad request. With no ad network here, its targeting is taken and not used.
package com.google.android.gms.ads;

public final class AdRequest
{
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public static final class Builder
    {
        public Builder addTestDevice(String deviceId)
        {
            return this;
        }

        public Builder addKeyword(String keyword)
        {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
