package de.daldazo.weconnect.ui.refuel
