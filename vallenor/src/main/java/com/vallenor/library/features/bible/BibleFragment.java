/*
 * Shows one Bible chapter from a BibleArea and lets the reader move between chapters. onCreateView
 * wires the views and click handlers, then onViewCreated binds to a BibleChapterViewModel whose
 * selected chapter, network status and error drive showChapter, the progress bar and a toast. Once
 * the area's books are present, requestFirstChapter asks the view model for the saved chapter,
 * guarded by firstChapterRequested. The previous and next buttons and the chooser adapters all end
 * in selectChapter, which hands the chapter to the view model. The displayed chapter comes back
 * through the observer, which shows it and saves it to the settings.
 */
package com.vallenor.library.features.bible;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.BibleArea;
import com.vallenor.library.databinding.ListitemBibleBookBinding;
import com.vallenor.library.databinding.ListitemBibleChapterBinding;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.BibleBook;
import com.vallenor.library.model.BibleChapter;
import com.vallenor.library.repository.ErrorResult;
import com.vallenor.library.util.NetworkState;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app Bible: shows one chapter at a time with previous/next buttons. Tapping the title opens a
 * chooser, first of the books, then of the chapters of the chosen book. The chapter read last is
 * kept in the app settings (XTRA_BOOK_ID / XTRA_CHAPTER_ID), so reading goes on where it stopped.
 */
public class BibleFragment extends AbstractFragment<BibleArea, ChurchActivity> {
    private static final String TAG = "BibleFragment";
    private static final boolean DEBUG = false;

    /**
     * Settings keys under which showChapter stores the book id and chapter number of the chapter
     * on screen; requestFirstChapter reads them back.
     */
    public static final String XTRA_BOOK_ID = "com.vallenor.library.fragment.bible.BibleFragment.XTRA_BOOK_ID";
    public static final String XTRA_CHAPTER_ID = "com.vallenor.library.fragment.bible.BibleFragment.XTRA_CHAPTER_ID";

    /**
     * Columns of the chapter grid: a book of 12 chapters fills three rows of 5, 5 and 2.
     */
    private static final int CHAPTER_COLUMNS = 5;

    private BibleChapterViewModel viewModel;
    @Nullable
    private BibleChapter currentChapter;
    /**
     * Both the entries observer and the isLoaded branch of observeArea can call
     * requestFirstChapter, and this flag lets only the first call through; setArea clears it when
     * a new area arrives.
     */
    private boolean firstChapterRequested = false;

    private TextView titleView;
    private TextView textView;
    private NestedScrollView textScroll;
    private RecyclerView chooser;
    private ProgressBar progress;
    private Button previousButton;
    private Button nextButton;

    public static BibleFragment newInstance(Bundle args) {
        BibleFragment fragment = new BibleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bible, container, false);
        titleView = root.findViewById(R.id.bible_title);
        textView = root.findViewById(R.id.bible_text);
        textScroll = root.findViewById(R.id.bible_text_scroll);
        chooser = root.findViewById(R.id.bible_chooser);
        progress = root.findViewById(R.id.bible_progress);
        previousButton = root.findViewById(R.id.bible_previous);
        nextButton = root.findViewById(R.id.bible_next);

        // The title toggles the chooser, closing it when it is open and otherwise opening the book
        // list.
        titleView.setOnClickListener(v -> {
            if (chooser.getVisibility() == View.VISIBLE) {
                hideChooser();
            } else {
                showBooks();
            }
        });
        // Both buttons do nothing until a chapter is shown, and selectChapter ignores a null
        // neighbour.
        previousButton.setOnClickListener(v -> {
            if (currentChapter != null) selectChapter(previousOf(currentChapter));
        });
        nextButton.setOnClickListener(v -> {
            if (currentChapter != null) selectChapter(nextOf(currentChapter));
        });
        // No chapter is shown yet, so both buttons start disabled.
        updateNavigation();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the fragment, so it survives a recreated view; the observers
        // use the view lifecycle owner, so they are dropped with each view and registered again
        // for the next one.
        viewModel = new ViewModelProvider(this).get(BibleChapterViewModel.class);
        viewModel.getSelectedChapter().observe(getViewLifecycleOwner(), this::showChapter);
        viewModel.getNetworkStatus().observe(getViewLifecycleOwner(), status -> {
            if (progress != null) {
                // RUNNING shows the spinner, and every other status hides it.
                progress.setVisibility(status == NetworkState.Status.RUNNING ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(), this::showError);
        // An area set before the view existed is observed here, because setArea only observes once
        // both a view and the view model exist.
        if (getArea() != null) {
            observeArea(getArea());
        }
    }

    @Override
    public void setArea(BibleArea area) {
        // This is compared before super.setArea replaces the area, so setting the same area again
        // does not reset anything.
        boolean changed = area != getArea();
        super.setArea(area);
        // Observing needs a view for getViewLifecycleOwner and also needs the view model; without
        // them, onViewCreated observes the area later. Clearing the flag lets the new area open
        // its saved chapter.
        if (changed && area != null && getView() != null && viewModel != null) {
            firstChapterRequested = false;
            observeArea(area);
        }
    }

    private void observeArea(@NonNull BibleArea area) {
        area.getEntriesLiveData().observe(getViewLifecycleOwner(), books -> {
            // Ignores empty lists and any update from an area that has since been replaced.
            if (getArea() == area && books != null && !books.isEmpty()) {
                requestFirstChapter(area);
            }
        });
        // Books that are already present are used at once; otherwise loading starts and the
        // observer above requests the chapter when the books arrive.
        if (area.isLoaded()) {
            requestFirstChapter(area);
        } else {
            area.loadEntriesAsync();
        }
    }

    /**
     * Opens the chapter read last, once the books are known.
     */
    private void requestFirstChapter(@NonNull BibleArea area) {
        if (firstChapterRequested) return;
        firstChapterRequested = true;
        // Without settings, BibleArea's initial book and chapter are used.
        SharedPreferences settings = libApplication != null ? libApplication.getSettings() : null;
        String bookId = settings != null ? settings.getString(XTRA_BOOK_ID, BibleArea.INITIAL_BOOK) : BibleArea.INITIAL_BOOK;
        int chapterId = settings != null ? settings.getInt(XTRA_CHAPTER_ID, BibleArea.INITIAL_CHAPTER) : BibleArea.INITIAL_CHAPTER;
        if (area.getEntryById(bookId) == null) {
            // A saved book this Bible does not have falls back to the first book.
            BibleBook first = area.getBookByOrder(1);
            // When no book has order 1, the first entry in list order is used; with no books
            // nothing is requested, and the flag stays set.
            if (first == null && !area.getEntries().isEmpty()) first = area.getEntries().get(0);
            if (first == null) return;
            bookId = first.getId();
            // The saved chapter number belonged to another book, so the fallback starts at chapter
            // 1.
            chapterId = 1;
        }
        viewModel.selectChapter(area, bookId, chapterId);
    }

    private void selectChapter(@Nullable BibleChapter chapter) {
        if (chapter != null && getArea() != null && viewModel != null) {
            // Closes the chooser so the text is visible when the chapter arrives.
            hideChooser();
            viewModel.selectChapter(getArea(), chapter);
        }
    }

    @Nullable
    private static BibleChapter previousOf(@NonNull BibleChapter chapter) {
        // Inside a book this steps back one chapter. From a book's first chapter it goes to the
        // last chapter of the previous book, so from chapter 1 it reaches chapter N of the book
        // before, where N is that book's number of chapters. It returns null when there is no
        // previous book.
        if (!chapter.isFirst()) return chapter.getPrevious();
        BibleBook book = chapter.getBook().getPrevious();
        return book != null ? book.getChapter(book.getNumberOfChapters()) : null;
    }

    @Nullable
    private static BibleChapter nextOf(@NonNull BibleChapter chapter) {
        // Mirror of previousOf: the next chapter, or chapter 1 of the next book, and null at the
        // last chapter of a book marked last.
        if (!chapter.isLast()) return chapter.getNext();
        BibleBook book = chapter.getBook().isLast() ? null : chapter.getBook().getNext();
        return book != null ? book.getChapter(1) : null;
    }

    private void showChapter(@Nullable BibleChapter chapter) {
        // Null values are ignored, and so is a chapter that arrives while no view is bound.
        if (chapter == null || textView == null) return;
        currentChapter = chapter;
        titleView.setText(chapter.getBook().getTitle() + " " + chapter.getTitle());
        // The chapter text arrives as HTML and is rendered as styled text.
        textView.setText(HtmlCompat.fromHtml(chapter.getWordAsHTML(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Each new chapter starts scrolled to the top.
        textScroll.scrollTo(0, 0);
        updateNavigation();

        // Saving happens on display, so the chapter resumed next time is the last one the view
        // model delivered; apply writes the settings asynchronously.
        if (libApplication != null) {
            libApplication.getSettings().edit()
                    .putString(XTRA_BOOK_ID, chapter.getBook().getId())
                    .putInt(XTRA_CHAPTER_ID, chapter.getId())
                    .apply();
        }
    }

    private void showError(@Nullable ErrorResult error) {
        if (error != null && getContext() != null) {
            // Shows the message, or the cause when the message is null.
            Toast.makeText(getContext(), error.getMessage() != null ? error.getMessage() : error.getCause(), Toast.LENGTH_LONG).show();
        }
    }

    private void updateNavigation() {
        // This is null before onCreateView has bound the views.
        if (previousButton == null) return;
        // A button is enabled only when its neighbour exists, judged by the same rules its click
        // handler uses.
        previousButton.setEnabled(currentChapter != null && previousOf(currentChapter) != null);
        nextButton.setEnabled(currentChapter != null && nextOf(currentChapter) != null);
    }

    //----- Chooser

    private void hideChooser() {
        if (chooser == null) return;
        chooser.setVisibility(View.GONE);
        textScroll.setVisibility(View.VISIBLE);
    }

    private void showBooks() {
        BibleArea area = getArea();
        if (area == null || chooser == null) return;
        // Copies the area's entries so the adapter keeps its own list.
        List<BibleBook> books = new ArrayList<>(area.getEntries());
        // Books are shown in a single column; showChapters later swaps in a grid on the same
        // RecyclerView.
        chooser.setLayoutManager(new LinearLayoutManager(requireContext()));
        chooser.setAdapter(new BooksAdapter(books));
        chooser.setVisibility(View.VISIBLE);
        textScroll.setVisibility(View.GONE);
    }

    private void showChapters(@NonNull BibleBook book) {
        // Replaces the book list in place and leaves the chooser visible, so it relies on
        // showBooks having shown the chooser.
        chooser.setLayoutManager(new GridLayoutManager(requireContext(), CHAPTER_COLUMNS));
        chooser.setAdapter(new ChaptersAdapter(book));
    }

    private class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.BookHolder> {
        private final List<BibleBook> books;

        BooksAdapter(List<BibleBook> books) {
            this.books = books;
        }

        @NonNull
        @Override
        public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookHolder(ListitemBibleBookBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BookHolder holder, int position) {
            final BibleBook book = books.get(position);
            holder.binding.text1.setText(book.getTitle());
            // Tapping a book switches the chooser to that book's chapters.
            holder.itemView.setOnClickListener(v -> showChapters(book));
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        class BookHolder extends RecyclerView.ViewHolder {
            final ListitemBibleBookBinding binding;

            BookHolder(ListitemBibleBookBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    private class ChaptersAdapter extends RecyclerView.Adapter<ChaptersAdapter.ChapterHolder> {
        private final BibleBook book;

        ChaptersAdapter(BibleBook book) {
            this.book = book;
        }

        @NonNull
        @Override
        public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChapterHolder(ListitemBibleChapterBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChapterHolder holder, int position) {
            // Positions are zero-based and chapters one-based, so position 0 is chapter 1.
            final int chapterId = position + 1;
            holder.binding.getRoot().setText(String.valueOf(chapterId));
            holder.binding.getRoot().setOnClickListener(v -> selectChapter(book.getChapter(chapterId)));
        }

        @Override
        public int getItemCount() {
            // One cell per chapter, numbered 1 up to getNumberOfChapters.
            return book.getNumberOfChapters();
        }

        class ChapterHolder extends RecyclerView.ViewHolder {
            final ListitemBibleChapterBinding binding;

            ChapterHolder(ListitemBibleChapterBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
