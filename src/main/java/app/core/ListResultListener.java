/*
 * Callback interface that receives a list of places together with a boolean flag.
 */
package app.core;

import java.util.List;

public interface ListResultListener
{
    void onResult(List<Place> places, boolean p1);
}
