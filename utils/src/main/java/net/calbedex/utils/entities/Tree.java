package net.calbedex.utils.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tree whose root always starts with a non-null children list. Tree-level add and remove act only
 * on the root's direct children.
 */
public class Tree<T> {

    private Node<T> root;
    

    public Tree(){
        // The root holds no data here; getAll skips null data, so the root adds nothing to toList.
        root = new Node<>();
        root.children = new ArrayList<>();
    }
    
    /**
     * Constructor, build a instance of Tree
     *
     * @param rootData the data to root node.
     *
     */
    public Tree(T rootData) {
        root = new Node<>();
        root.data = rootData;
        root.children = new ArrayList<>();
    }
    

    /**
     * Return the nodes list
     *
     * @return the list of nodes
     *
     */
    public List<Node<T>> getChilden() {
        // Returns the root followed by its direct children only. The list is new, so changing it
        // does not change the tree.
        List<Node<T>> nodeList = new ArrayList<>();
        nodeList.add(root);
        root.children.forEach((x) -> {
            nodeList.add(x);
        });

        return nodeList;
    }

    /**
     * Add a node to tree
     *
     * @param node the node to add.
     *
     */
    public void add(Node<T> node) {
        root.children.add(node);
        // Overwrites any earlier parent link without removing the node from that parent's
        // children.
        node.setParent(root);
    }

    /**
     * Add a node to tree
     *
     * @param data the data of the new node.
     *
     */
    public Node<T> add(T data) {
        Node<T> node = new Node<>();
        node.setParent(root);
        node.setData(data);
        root.children.add(node);
        return node;
    }

    /**
     * remove a node to tree
     *
     * @param node the node to remove.
     *
     */
    public void remove(Node<T> node) {
        // Node does not override equals, so this removes the same instance only. The node's parent
        // link is left as it was.
        root.children.remove(node);
    }

    /**
     * remove data of the node to tree
     *
     * @param data the data of the node to remove.
     *
     */
    public void remove(T data) {
        // Removes only the first direct child whose data equals the argument. Nodes with null data
        // never match, so remove(null) does nothing.
        Node<T> toRemove = root.children.stream()
                .filter((x) -> {
                    T nodeData = x.getData();
                    return nodeData != null && nodeData.equals(data);
                })
                .findFirst()
                .orElse(null);

        if (toRemove != null) {
            remove(toRemove);
        }

    }

    public List<T> toList() {
        // Starts from the root alone: getChilden also lists the root's children, which getAll
        // already reaches through the root.
        return getAll(Collections.singletonList(root));
    }
    
    /**
     * Adds each node's non-null data, then recurses into its non-empty children.
     */
    private List<T> getAll(List<Node<T>> children) {
        List<T> dataList = new ArrayList<>();
        children.stream().forEach((x) -> {
            if (x.getData() != null) {
                dataList.add(x.getData());
            }
            if (x.getChildren() != null && !x.getChildren().isEmpty()) {
                dataList.addAll(getAll(x.getChildren()));
            }

        });
        return dataList;
    }

    public static class Node<T> {

        private T data;
        /**
         * transient keeps the child-to-parent back link out of Java serialization and Gson output,
         * which would otherwise loop.
         */
        private transient Node<T> parent;
        /**
         * Starts empty, but the three-argument constructor and setChildren may store null; getAll
         * checks for that.
         */
        private List<Node<T>> children = new ArrayList<>();

        public Node() {

        }

        public Node(T data) {
            this.data = data;
        }

        /**
         * Constructor, build a instance of Node
         *
         * @param data the data of the node.
         * @param parent the reference to the parent node
         * @param children the list of children nodes
         *
         */
        public Node(T data, Node<T> parent, List<Node<T>> children) {
            this.data = data;
            this.parent = parent;
            this.children = children;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public Node<T> getParent() {
            return parent;
        }

        public void setParent(Node<T> parent) {
            this.parent = parent;
        }

        public List<Node<T>> getChildren() {
            return children;
        }

        public void setChildren(List<Node<T>> children) {
            this.children = children;
        }

        /**
         * Add a node to children
         *
         * @param node the node to add.
         *
         */
        public void add(Node<T> node) {
            children.add(node);
            // Sets the parent link together with the children list so both sides stay consistent.
            node.parent = this;
        }

        /**
         * Add a node to children with source data
         *
         * @param data the source data to add.
         *
         */
        public Node<T> add(T data) {
            Node<T> node = new Node<>();
            node.parent = this;
            node.data = data;
            children.add(node);
            return node;
        }

    }
}
