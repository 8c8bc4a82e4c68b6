/*
 * Wires the activity_profiles layout to a ProfilesView presenter. The constructor finds the
 * toolbar and list, and setPresenter stores the presenter and reports the change under
 * SmartphoneConstants.presenter. bindViews gives the list an ItemsAdapter once a presenter is set.
 * The adapter reads the presenter's items subject live, redraws on any list change and hands taps
 * back to the presenter's onItemSelected.
 */
package com.talnemex.smartphone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import com.talnemex.v3.items.ProfileItem;

import com.talnemex.smartphone.R;
import com.talnemex.utils.SmartphoneConstants;
import com.talnemex.v3.view.ProfilesView;

/**
 * Binding of the activity_profiles layout, written by hand as the data-binding compiler would: the
 * list shows the presenter's items (a profile cell for each profile, then the add cell), and a tap
 * on a cell selects its item.
 */
public class ActivityProfilesBinding extends HandWrittenBinding {
    public final Toolbar toolbar;
    public final RecyclerView list;

    private ProfilesView mPresenter;

    public ActivityProfilesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        list = root.findViewById(R.id.list);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * attachToRoot is passed straight to inflate. With true, inflate returns root rather than the
     * layout's own view, so bind then looks up the ids under root.
     */
    public static ActivityProfilesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return bind(inflater.inflate(R.layout.activity_profiles, root, attachToRoot));
    }

    public static ActivityProfilesBinding bind(View view) {
        return new ActivityProfilesBinding(null, view);
    }

    public ProfilesView getPresenter() {
        return mPresenter;
    }

    public void setPresenter(ProfilesView presenter) {
        mPresenter = presenter;
        variableChanged(SmartphoneConstants.presenter);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the presenter id is accepted and any other id returns false; a value that is not a
        // ProfilesView fails the cast with ClassCastException.
        if (variableId == SmartphoneConstants.presenter) {
            setPresenter((ProfilesView) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bindViews() {
        // The adapter is created only once, on the first bind that has a presenter; later binds
        // keep the existing adapter.
        if (mPresenter != null && list.getAdapter() == null) {
            list.setAdapter(new ItemsAdapter(mPresenter));
        }
    }

    /** The list of the presenter's items, kept up to date by the list's change events. */
    private static class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ProfilesView presenter;

        ItemsAdapter(ProfilesView presenter) {
            this.presenter = presenter;
            // Registered in the constructor for the adapter's lifetime. Every callback, whatever
            // range it reports, redraws the whole list with notifyDataSetChanged.
            presenter.getItemsSubject().addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<Object>>() {
                @Override
                public void onChanged(ObservableList<Object> sender) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(ObservableList<Object> sender, int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(ObservableList<Object> sender, int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(ObservableList<Object> sender, int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(ObservableList<Object> sender, int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // The layout id doubles as the view type, so onCreateViewHolder inflates it directly:
            // a ProfileItem gives item_profile, and any other item gives item_profile_extra.
            return presenter.getItemsSubject().get(position) instanceof ProfileItem ? R.layout.item_profile : R.layout.item_profile_extra;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = presenter.getItemsSubject().get(position);
            // Only profile cells get a name; the other cell keeps its layout's own content.
            if (item instanceof ProfileItem) {
                ((TextView) holder.itemView.findViewById(R.id.name)).setText(((ProfileItem) item).getName());
            }
            // The listener captures the item bound at this position, so a tap reports that item
            // until the cell is rebound.
            holder.itemView.setOnClickListener(v -> presenter.onItemSelected(item));
        }

        @Override
        public int getItemCount() {
            return presenter.getItemsSubject().size();
        }
    }
}
