/*
 * A challenge counting notification rows stored beyond a baseline that is saved as text. A count
 * of 3 records the current vehicle and the time. initCount seeds the baseline once, refreshCount
 * recomputes progress, and getPercent and toLevel map between counts and percent steps.
 */
package app.core;

import de.daldazo.avacar.persistence.AvaCarDatabase;

public final class CarCountCondition extends Challenge
{

    @Override
    public boolean refreshCount(Object obj)
    {
        // A null or empty baseline becomes "0" so the parseInt below gets a number.
        if (getBaseline() != null)
        {
            CharSequence baseline = getBaseline();
            if (baseline.length() == 0)
            {
                setBaseline("0");
            }
        }
        else
        {
            setBaseline("0");
        }
        if (!isActive() || isCompleted())
        {
            return false;
        }
        String baselineText = getBaseline();
        double baselineCount = Integer.parseInt(baselineText);
        double progress = getProgress();
        double count =
            AvaCarDatabase.getInstance().getNotificationDao().getAll().size()
                - baselineCount;
        setProgress(count);
        if (getProgress() >= 3.0)
        {
            setVehicleId(ActiveVehicleManager.currentVehicle().getId());
            setCompletionTime(System.currentTimeMillis());
        }
        // True only when this call raised progress.
        return progress < getProgress();
    }

    @Override
    public void initCount()
    {
        if (getBaseline() == null)
        {
            // E.g. 5 rows gives baseline 3 and progress 1; fewer than 3 rows clamps the baseline
            // to 0.
            int size =
                AvaCarDatabase.getInstance().getNotificationDao().getAll().size()
                    - 2;
            if (size < 0)
            {
                size = 0;
            }
            setBaseline(String.valueOf(size));
            setProgress(size > 0 ? 1.0 : 0.0);
        }
    }

    @Override
    public double getPercent(Object obj)
    {
        refreshCount(obj);
        int progress = (int) getProgress();
        if (progress == 0)
        {
            return 0.0;
        }
        if (progress != 1)
        {
            // Maps 2 to 66.6, negatives to 0 and 3 or more to 100.
            return progress != 2 ? progress < 0 ? 0.0 : 100.0 : 66.6;
        }
        return 33.3;
    }

    @Override
    public double toLevel(double d)
    {
        if (d == 0.0d)
        {
            return 0.0d;
        }
        // Inverse of getPercent: 33.3 maps to 1, 66.6 to 2, anything above 66.7 to 3.
        if (d <= 33.4d)
        {
            return 1.0d;
        }
        return d <= 66.7d ? 2.0d : 3.0d;
    }
}
