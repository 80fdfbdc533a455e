/*
 * Base for package fragments that carry a qualified name, an owning context and a storage manager.
 * Subclasses supply content visiting and the member scope. The constructor keeps the storage
 * manager only after each argument passes its non-null check.
 */
package app.core;

public abstract class AbstractPackageFragment extends BasePackageFragment {

    private final StorageManager storageManager;

    public AbstractPackageFragment(QualifiedName fqName, StorageManager storageManager, ActionContext module) {
        super(module, fqName);
        RuntimeChecks.checkParameterNotNull(fqName, "fqName");
        RuntimeChecks.checkParameterNotNull(storageManager, "storageManager");
        RuntimeChecks.checkParameterNotNull(module, "module");
        this.storageManager = storageManager;
    }

    public abstract void visitContents(FragmentContext context);

    public boolean containsClassifier(ClassId name) {
        RuntimeChecks.checkParameterNotNull(name, "name");
        Classifier classifier = getClassifier();
        // Answers true only when the classifier is an IndexedClassifier whose class id set
        // contains the name; any other classifier, or none, gives false.
        return (classifier instanceof IndexedClassifier) && ((IndexedClassifier) classifier).getClassIds().contains(name);
    }

    public abstract InlineTypeMapper getMemberScope();
}
