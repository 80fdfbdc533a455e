/*
 * Orders TypeNode items by a fixed ranking of their kinds, then by name, using one shared
 * instance. compareItems returns null when no rule separates two items, and compare turns that
 * null into 0, so items with the same rank and the same name tie.
 */
package app.core;

import java.util.Comparator;

public class ItemComparator implements Comparator<TypeNode>
{
    public static final ItemComparator INSTANCE = new ItemComparator();

    private ItemComparator()
    {
    }

    @Override
    public int compare(TypeNode w1, TypeNode w2)
    {
        Integer result = compareItems(w1, w2);

        return result != null ? result : 0;
    }

    private static Integer compareItems(TypeNode w1, TypeNode w2)
    {
        int lhsRank = typeRank(w1);
        int rhsRank = typeRank(w2);
        // For example, a root (8) against a PackageItem (1) gives 1 - 8 = -7, so the root comes
        // first. Ranks stay in 0..8, so this subtraction cannot overflow.
        if (lhsRank != rhsRank)
        {
            // Higher rank yields smaller values, i.e. it comes first
            return rhsRank - lhsRank;
        }
        // Two root items always compare as equal, so their names are never looked at.
        if (TypeNodeUtils.isRootType(w1) && TypeNodeUtils.isRootType(w2))
        {
            return 0;
        }
        int nameCompareResult = w1.getName().compareTo(w2.getName());
        if (nameCompareResult != 0)
            return nameCompareResult;
        return null;
    }

    private static int typeRank(TypeNode w)
    {
        // The checks run in this order and the first matching kind wins. An item with no parent
        // ranks one above an item of the same kind that has a parent. Kinds that match no check
        // get 0 and sort last.
        if (TypeNodeUtils.isRootType(w))
            return 8;
        if (w instanceof ServiceStatusSource)
            return 7;
        if (w instanceof FolderItem)
            return(((FolderItem) w).getParent() == null ? 6 : 5);
        if (w instanceof FileItem)
            return (((FileItem) w).getParent() == null ? 4 : 3);
        if (w instanceof TypeDescriptor)
            return 2;
        if (w instanceof PackageItem)
            return 1;

        return 0;
    }
}
