/*
 * Selects cameras by lens facing: a set of LensFacingFilter objects narrows a list of camera infos
 * one filter at a time. FRONT_SELECTOR and BACK_SELECTOR are prebuilt selectors with one filter
 * each. selectCamera maps candidates to their ids, runs them through filterCameraInfos, and
 * returns the first survivor in set order. getRequiredLensFacing reports the single facing all
 * filters agree on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class qv {

    public static final qv FRONT_SELECTOR;

    public static final qv BACK_SELECTOR;

    public final LinkedHashSet filters;

    static {
        LinkedHashSet frontFilters = new LinkedHashSet();
        frontFilters.add(new LensFacingFilter(0));
        FRONT_SELECTOR = new qv(frontFilters);
        LinkedHashSet backFilters = new LinkedHashSet();
        backFilters.add(new LensFacingFilter(1));
        BACK_SELECTOR = new qv(backFilters);
    }

    public qv(LinkedHashSet filters) {
        this.filters = filters;
    }

    /**
     * Each pass keeps only items whose g() equals that filter's lensFacing, so several filters
     * combine as AND. With no filters, a copy of the input comes back. Every item must be a cv,
     * which is checked through CoreUtils.checkArgumentWithMessage before the cast.
     */
    public final ArrayList filterCameraInfos(ArrayList cameraInfos) {
        ArrayList arrayList = new ArrayList(cameraInfos);
        Iterator iterator = this.filters.iterator();
        while (iterator.hasNext()) {
            LensFacingFilter lensFacingFilter = (LensFacingFilter) iterator.next();
            List unmodifiableList = Collections.unmodifiableList(arrayList);
            ArrayList arrayList2 = new ArrayList();
            Iterator it = unmodifiableList.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                CoreUtils.checkArgumentWithMessage("The camera info doesn't contain internal implementation.", next instanceof cv);
                cv cameraInfo = (cv) next;
                if (cameraInfo.g() == lensFacingFilter.lensFacing) {
                    arrayList2.add(cameraInfo);
                }
            }
            arrayList = arrayList2;
        }
        arrayList.retainAll(cameraInfos);
        return arrayList;
    }

    /**
     * Returns null when there are no filters. The same facing repeated is accepted, but two
     * different ones throw IllegalStateException.
     */
    public final Integer getRequiredLensFacing() {
        Integer num = null;
        Iterator iterator = this.filters.iterator();
        while (iterator.hasNext()) {
            LensFacingFilter lensFacingFilter = (LensFacingFilter) iterator.next();
            if (lensFacingFilter instanceof LensFacingFilter) {
                Integer num2 = lensFacingFilter.lensFacing;
                if (num == null) {
                    num = num2;
                } else if (!num.equals(num2)) {
                    throw new IllegalStateException("Multiple conflicting lens facing requirements exist.");
                }
            }
        }
        return num;
    }

    /**
     * The getCameraId() results go through filterCameraInfos, so they must be cv instances.
     * Candidates whose id survives keep the input set's order, and the first is returned. No
     * survivor throws IllegalArgumentException.
     */
    public final CameraCandidate selectCamera(LinkedHashSet linkedHashSet) {
        ArrayList arrayList = new ArrayList();
        Iterator iterator = linkedHashSet.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((CameraCandidate) iterator.next()).getCameraId());
        }
        List list = filterCameraInfos(arrayList);
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        for (Object next : linkedHashSet) {
            if (list.contains(((CameraCandidate) next).getCameraId())) {
                linkedHashSet2.add(next);
            }
        }
        Iterator iterator2 = linkedHashSet2.iterator();
        if (!iterator2.hasNext()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        return (CameraCandidate) iterator2.next();
    }
}
