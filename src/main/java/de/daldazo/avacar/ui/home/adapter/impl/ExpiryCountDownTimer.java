/*
 * Counts down for the duration and interval given by a ServiceType. When it finishes, it marks
 * that type inactive and asks the home fragment to reset its news adapter.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.os.CountDownTimer;

import app.core.HomeFragment2;
import app.core.ServiceType;

public class ExpiryCountDownTimer extends CountDownTimer
{
    private HomeFragment2 listener;
    private ServiceType parkingCard;
    public ExpiryCountDownTimer(ServiceType type, HomeFragment2 listener)
    {
        super(type.getMillisInFuture(), type.getCountDownInterval());
        parkingCard = type;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {

    }

    @Override
    public void onFinish()
    {
        parkingCard.setActive(false);
        listener.resetNewsAdapter();
    }
}
