/*
 * Visitor over thirteen element types, one visit method per type. Each method takes the element
 * and an extra argument of type D and returns an R, so one implementation can compute different
 * results for each kind of element.
 */
package app.core;

public interface ElementVisitor<R, D> {
  public R visitDataProvider(final DataProvider elem, D p);

  public R visitValueItem(final ValueItem elem, D p);

  public R visitServiceStatusSource(final ServiceStatusSource elem, D p);

  public R visitActionContext(final ActionContext elem, D p);

  public R visitTreeNode(final TreeNode fluent, D p);

  public R visitTypeDescriptor(final TypeDescriptor textElement, D p);

  public R visitGroupItem(final GroupItem elem, D p);

  public R visitLinkItem(final LinkItem elem, D p);

  public R visitFileItem(final FileItem elem, D p);

  public R visitFolderItem(final FolderItem elem, D p);

  public R visitPackageItem(final PackageItem elem, D p);

  /**
   * Constructor has no import here, so it resolves to a type in app.core, not java.lang.reflect.
   */
  public R visitConstructor(final Constructor elem, D p);

  public R visitScheduleSource(final ScheduleSource elem, D p);
}
