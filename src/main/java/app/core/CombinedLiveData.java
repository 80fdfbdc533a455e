/*
 * Merges two LiveData sources into one that emits a Pair of their latest values. The constructor
 * registers both as sources, and whenever either changes, the new value is paired with the other
 * source's current value and posted. A source that has never been set contributes null to its side
 * of the pair.
 */
package app.core;

import kotlin.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class CombinedLiveData<SourceOne, SourceTwo> extends MediatorLiveData<Pair<? extends SourceOne, ? extends SourceTwo>> {

	private final LiveData<SourceOne> sourceOneData;

	private final LiveData<SourceTwo> sourceTwoData;

	public CombinedLiveData(LiveData<SourceOne> sourceOne, LiveData<SourceTwo> sourceTwo) {
		super();
		CombinedLiveData<SourceOne, SourceTwo> combinedLiveData = this;
		{
			Intrinsics.checkNotNullParameter(sourceOne, "sourceOne");
			{
				Intrinsics.checkNotNullParameter(sourceTwo, "sourceTwo");
				{
					this.sourceOneData = sourceOne;
					this.sourceTwoData = sourceTwo;
					addSource(this.sourceOneData, value -> combinedLiveData.onFirstChanged(combinedLiveData, value));
					addSource(this.sourceTwoData, value -> combinedLiveData.onSecondChanged(combinedLiveData, value));
				}
			}
		}
	}

	private static final void onFirstChanged(CombinedLiveData this$0, Object first) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		{
			// postValue delivers the pair on the main thread, so several changes in quick
			// succession may collapse into the last one posted.
			this$0.postValue(new Pair<>(first, this$0.sourceTwoData.getValue()));
		}
	}

	private static final void onSecondChanged(CombinedLiveData this$0, Object second) {
		Intrinsics.checkNotNullParameter(this$0, "this$0");
		{
			this$0.postValue(new Pair<>(this$0.sourceOneData.getValue(), second));
		}
	}

}
