package app.core;

/**
 * The calls of HeaterManager, as reported to HeaterListener.
 */
public enum HeaterCommand { Login, GetCars, Status, LastMessages, LastSchedule, StartHeater, ProgramHeater, CancelProgram }
