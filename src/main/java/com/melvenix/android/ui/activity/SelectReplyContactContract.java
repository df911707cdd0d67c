/*
 * Declares the two sides of the member-picker screen. View methods let the presenter set titles,
 * button text and visibility, dialogs, toasts and results, and report the select-all and finishing
 * state. Presenter methods own the member lists, selection, search, confirmation and the server
 * calls the view triggers. The presenter registers itself through setPresenter, and the view then
 * asks it for data when filling lists and handling taps.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 群成员选择界面(SelectReplyContactActivity)与其 Presenter 之间的约定
 */
public interface SelectReplyContactContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showLoadingDialog(String str);

        void closeLoadingDialog();

        /**
         * Takes View.VISIBLE or View.GONE in the presenter's calls, as do the other visibility
         * setters.
         */
        void setRightBtnStatus(int visibility);

        void finishActivity();

        Context getContext();

        void setLlSelectAllStatus(int visibility);

        void setTopTitle(String str);

        void setConfirmBtnText(String str);

        void setPersonSelectBottomLayoutStatus(int visibility);

        void initViewsEvent();

        /**
         * Read by the presenter to count all members instead of only the selection.
         */
        boolean isSelectAll();

        void setConfirmBtnEnabled(boolean enabled);

        void toggleSelectAll(boolean selected);

        void showToast(String str);

        void showToast(String str, int len);

        void setResultAndFinish(Intent intent);

        void showMyDialog2Btn(String title, String text);

        boolean isActivityFinishing();

        void startActivityAndFinish(Intent intent);

        void adapterNotify();

        void SelectedAdapterNotify();
    }

    interface Presenter {
        void start();

        Group getGroup();

        List<PersonDetail> getSourcePersonDetails();

        List<PersonDetail> getSelectedPersonDetails();

        List<PersonDetail> getSearchPersonDetails();

        void clearSelectedPersonDetails();

        void addPersonDetailsFromSourcePersonDetails();

        /**
         * Recomputes the confirm button's text and enabled state from the current counts.
         */
        void setBtnFinishTextAndStatue();

        void clearSearchPersonDetails();

        void searchPersonDetailsFilter(CharSequence key);

        void confirmBtnClick();

        PersonDetail getSelectedPersonDetailsItem(int position);

        void selectPerson(PersonDetail person);

        /**
         * position includes list headers; headerCount is subtracted before indexing.
         */
        PersonDetail getSearchPersonDetailsItem(int position, int headerCount);

        boolean isPersonIdInSelectPersonDetails(String id);

        void managersSelectPerson(PersonDetail person);

        void remoteDelGroupUser();

        /**
         * Receives the add-person picker's result; requestCode chooses between adding to this
         * group and creating a new one.
         */
        void reqAddPersonAndCreateGroup(int requestCode, int resultCode, Intent data);
    }
}
