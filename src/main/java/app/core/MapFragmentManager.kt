package app.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.google.android.gms.maps.SupportMapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

object MapFragmentManager: FragmentManager() {
    //El semáforo serializa el acceso a estos mapas desde las corrutinas
    private val fragments = HashMap<String, Fragment>()
    private val readyStates = HashMap<String, Boolean>()
    private val mutex = Semaphore(1)

    //Marca el mapa como listo y lo pausa si su fragmento ya está añadido
    @JvmStatic
    fun pauseMapReadyIfAdded(tagName: String) {
        Log.d(MapFragmentManager::class.java.simpleName, "MAPFRAGMENT $tagName: MAP READY CALLBACK")
        // This blocks the calling thread until the semaphore is free and the body ends.
        runBlocking {
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                mutex.acquire()
                readyStates[tagName] = true
                //El fragmento puede ya no estar en la caché
                val query = fragments[tagName]
                if(query != null && query.isAdded) {
                    pauseFragment(tagName)
                }
                mutex.release()
            }
        }
    }

    private suspend fun pauseAllOthersIfAddedResumed(tagName: String) {
        HashMap(fragments).forEach {
            if(it.key != tagName) {
                val fragment = fragments[it.key]
                if(fragment != null && fragment.isAdded && fragment.isResumed) {
                    //Espera hasta 20 intentos de 200 ms a que el mapa esté listo antes de pausarlo
                    var numberOfAttempts = 20
                    // Only an explicit false makes this wait, so a tag with no ready state is
                    // paused at once. The wait is capped at 20 × 200 ms = 4 s per map, and the map
                    // is paused whether or not it became ready.
                    while(readyStates[it.key] == false && numberOfAttempts > 0) {
                        mutex.release()
                        delay(200)
                        mutex.acquire()
                        --numberOfAttempts
                    }
                    pauseFragment(it.key)
                }
            }
        }
    }

    private fun pauseFragment(tagName: String) {
        Log.d("${MapFragmentManager::class.java.simpleName}: $tagName", "PAUSING MAPFRAGMENT")
        val fragment = fragments[tagName]
        if (fragment != null) {
            Handler(Looper.getMainLooper()).post { fragment.onPause() }
        }
    }

    /**
     * The tag is only logged, and every entry is dropped.
     */
    fun clearMapFragments(tagName: String){
        Log.d(MapFragmentManager::class.java.simpleName, "MAPFRAGMENT $tagName: CLEAR MAPFRAGMENT")
        fragments.clear()
        readyStates.clear()
    }

    //Añade o reutiliza el fragmento de mapa del contenedor y pausa los demás mapas
    fun setActiveMapFragmentById(tagName: String, childFragmentManager: FragmentManager, id: Int) {
        val fragment = childFragmentManager.findFragmentById(id)

        runBlocking {
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                mutex.acquire()
                try {
                Log.d(
                    "${this.javaClass.simpleName}: $tagName",
                    "MAPFRAGMENT [tagName] [isOnManager] [isOnCache] [$tagName] [${fragment != null}] [${fragments[tagName] != null}]"
                )
                if (fragment == null) {
                    Log.d(
                        "${this.javaClass.simpleName}: $tagName",
                        "NEW MAPFRAGMENT [tagName] [$tagName]"
                    )
                    val transaction = childFragmentManager.beginTransaction()
                    val query = fragments[tagName]
                    if (query != null) {
                        // A fragment still INITIALIZED has never been attached, so it can be added
                        // as is.
                        if (query.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
                            transaction.add(id, query).commit()
                        } else {
                            //El fragmento en caché ya pasó su inicialización: se quita y se crea uno nuevo
                            removeMapFragment(tagName)

                            fragments[tagName] = SupportMapFragment.newInstance()
                            if (fragments[tagName] != null) {
                                transaction.add(id, fragments[tagName]!!).commit()
                            }
                        }
                    } else {
                        fragments[tagName] = SupportMapFragment.newInstance()
                        if (fragments[tagName] != null) {
                            transaction.add(id, fragments[tagName]!!).commit()
                        }
                    }
                } else {
                    // A fragment already in the container replaces whatever was cached for this
                    // tag.
                    fragments[tagName] = fragment
                }
                // This map starts as not ready, and only pauseMapReadyIfAdded sets it back to
                // true.
                readyStates[tagName] = false
                } finally {
                    mutex.release()
                }
            }
        }
        // The other maps are paused off the calling thread: a map still loading becomes ready
        // through the main thread, which must not wait for it.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            mutex.acquire()
            try {
                pauseAllOthersIfAddedResumed(tagName)
            } finally {
                mutex.release()
            }
        }
    }

    fun getMapFragment(tagName: String): Fragment? {
        return fragments[tagName]
    }

    fun removeMapFragment(tagName: String) {
        val mapView = fragments[tagName]
        // This does nothing if the tag is not cached or its fragment has no manager. The cache
        // entry stays either way.
        mapView?.fragmentManager?.beginTransaction()?.remove(mapView)?.commit()
    }
}
