package app.core;

/**
 * Has a display label and can be bound to a SqlProgram through attach.
 */
public interface Labelled {
   String getLabel();

   void attach(SqlProgram program);
}
